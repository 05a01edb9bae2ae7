/*
 * Defines an IDE action for choosing the current execution configuration, both as a toolbar field
 * and as an OK/Cancel dialog. The toolbar component and the dialog selector both come from
 * ExecutionConfigurationField, built from the same IDE context. execute opens the dialog, which
 * first records the item selected in the execution configuration model held by the context's model
 * manager. OK writes the selector's item back to that model and closes the dialog. Cancel writes
 * back the recorded item and closes it.
 */
package com.calnolio.common.ide.perspective.console;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;

import org.jetbrains.annotations.NotNull;

public class ChooseMainExecutionConfigurationAction extends AbstractIDEActionListener
{
	/**
	 * Passed to the superclass constructor as this action's key, together with the run-table icon.
	 */
	public static final String ACTION_KEY = "SELECT_MAIN_CLASS";


	public ChooseMainExecutionConfigurationAction(IDEContext context)
	{
		super(context, ACTION_KEY, Symbol.TABLE_RUN_16);
	}


	@Override
	public @NotNull AcceleratorCategory getAcceleratorCategory()
	{
		return AcceleratorCategory.GENERAL;
	}

	@Override
	public @NotNull UIText getSubCategoryName()
	{
		return UIText.DE("Ausführen");
	}

	@Override
	public @NotNull UIText getShortDescription()
	{
		return UIText.DE("Startelement wählen");
	}

	@Override
	public UIText getLongDescription()
	{
		return UIText.DE("Öffnet den Dialog 'Startelement wählen'.");
	}

	@Override
	public @NotNull List<LNKeyStroke> getDefaultAccelerators()
	{
		return Collections.singletonList(LNKeyStroke.FOCUS_VALUATIONLEVEL);
	}

	@Override
	public Component doCreateToolbarComponent(IDEContext context)
	{
		// The toolbar gets a component built by ExecutionConfigurationField from the context,
		// rather than anything built in this class.
		return ExecutionConfigurationField.createForToolbar(context);
	}

	@Override
	protected void execute(ActionEvent e)
	{
		// The short description doubles as the dialog title, so the menu entry and the dialog
		// heading show the same text.
		ExecutionConfigurationDialog.showDialog(getIDEContext(), getShortDescription());
	}


	/**
	 * Dialog helper whose selector works on the shared model; Cancel selects the choice the dialog
	 * opened with again.
	 */
	private final static class ExecutionConfigurationDialog
	{
		private final ListSelectionField selector;
		/**
		 * Whatever the model held when the dialog was built; this is null if nothing was selected,
		 * and Cancel then writes null back to the model.
		 */
		private final Object initialSelection;

		private final IDEContext context;
		/**
		 * A new panel for each dialog; it is passed to the builder as the dialog content.
		 */
		private final FormPanel panel = new FormPanel();


		public static void showDialog(@NotNull IDEContext context, @NotNull UIText shortDescription)
		{
			ExecutionConfigurationDialog dialog = new ExecutionConfigurationDialog(context);
			// Each handler receives a Runnable that finishes the dialog and decides itself whether
			// to call it, so a handler can keep the dialog open.
			DialogBuilder.forOKCancel(context).content(dialog.panel).owner(context).title(shortDescription)
				.onCommit(dialog::commitSelection).onCancel(dialog::revertSelection).<OKCancelDialogBuilder>create().show();
		}

		private ExecutionConfigurationDialog(@NotNull IDEContext ctx)
		{
			// The selector shares the model, so browsing the list changes the current configuration
			// at once; the choice it shows now is kept for Cancel.
			this.initialSelection = ctx.getModelManager().getExecutionConfigurationModel().getSelectedItem();
			this.selector = ExecutionConfigurationField.create(ctx);
			this.context = ctx;

			// Runs last because the layout adds the selector, which must already be assigned.
			buildLayout();
		}

		private void buildLayout()
		{
			// One cell at column 0, row 0; together with the next two calls, that row and column
			// take up any extra space when the dialog grows.
			getPanel().add(0, 0, selector, FormAlignment.HORIZONTAL_FILL);
			getPanel().addRowToFillIfSpaceAvailable(0);
			getPanel().addColToFillIfSpaceAvailable(0);
		}

		private FormPanel getPanel()
		{
			return panel;
		}

		private void commitSelection(@NotNull Runnable commit)
		{
			Object selection = selector.getSelectedItem();
			// With no selection, an information message is shown under the enclosing dialog's
			// title and commit is not run, so the dialog stays open until a choice is made.
			if(selection == null)
			{
				LNOptionPane.showInformationMessage(panel, LNSwingUtilities.getXDialogAncestor(panel).getTitleData(), UIText.DE("Bitte wählen Sie ein Startelement!"));
			}
			else
			{
				// The model is updated before commit.run, so it already holds the choice when the
				// dialog closes.
				applySelection(selection);
				commit.run();
			}
		}

		private void revertSelection(@NotNull Runnable cancel)
		{
			// The fields on the model publish the restored choice as the current configuration.
			applySelection(initialSelection);
			cancel.run();
		}

		private void applySelection(Object selection)
		{
			// The cast gives access to Swing's setSelectedItem; a model that is not a
			// ComboBoxModel fails here with a ClassCastException.
			ComboBoxModel<?> model = (ComboBoxModel<?>) context.getModelManager().getExecutionConfigurationModel();
			model.setSelectedItem(selection);
		}
	}
}
