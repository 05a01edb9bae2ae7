/*
 * Combo-box field that shows the IDE's shared execution configuration model and writes the user's
 * choice back to the model manager. Both factories install the model and a renderer that shows
 * each configuration's icon and name. create activates the field at once, while the toolbar
 * variant reinstalls the model and activates the field each time the IDE root node changes.
 * Choosing an entry sets the current configuration and index, and a hyperlink at the bottom of the
 * popup opens the configuration dialog.
 */
package com.calnolio.common.ide.perspective.console;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.configuration.ConfigureExecutionConfigurationDialogCreator;
import com.calnolio.common.ide.execution.configuration.DefaultIDEExecutionConfiguration;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.IconService;
import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;

/**
 * A field for selecting execution configurations.
 */
class ExecutionConfigurationField extends ListSelectionField {
	private final IDEContext context;
	
	static ListSelectionField create(IDEContext context) {
		ExecutionConfigurationField field = new ExecutionConfigurationField(context);
		field.refreshModel();
		field.activate();
		
		return field;
	}
	
	static ListSelectionField createForToolbar(IDEContext context) {
		ExecutionConfigurationField field = new ExecutionConfigurationField(context);
		field.refreshModel();
		
		// The toolbar field is not activated here. It becomes active on the first root-node
		// change, and each later change rebinds it to the current model and renderer.
		context.getIDEPanel().propRootNode().addChangeListener((binding, oldValue, newValue) -> {
			field.refreshModel();
			field.activate();
		});
		
		return field;
	}
	
	private void refreshModel() {
		setModel(context.getModelManager().getExecutionConfigurationModel());
		setRenderer(new ConfigurationCellRenderer());
	}
	
	private ExecutionConfigurationField(IDEContext context) {
		this.context=context;
		setPopupBottomComponent(new ConfigureHyperlink(context, this));
		
		addActionListener((ActionEvent e) -> {
			IDERootNode root = context.getIDEPanel().propRootNode().get();
			
			// The selected index is used directly as a position in the root's configuration list,
			// so the model must list configurations in that same order. With no selection (index
			// -1), a fresh default configuration for the root named Name.NIL is stored instead,
			// and -1 is saved as the current index.
			context.getModelManager().propCurrentConfig().set(getSelectedIndex() >= 0
					? root.getExecutionConfigurationContainer().getExecutionConfigurationList().get(getSelectedIndex())
					: new DefaultIDEExecutionConfiguration(root, Name.NIL));
			context.getModelManager().setCurrentExecutionConfigurationIndex(getSelectedIndex());
		});
	}
	
	private static class ConfigureHyperlink extends LNHyperlink {
		private final IDEContext context;
		private final ListSelectionField field;
		
		private ConfigureHyperlink(IDEContext context, ListSelectionField field) {
			super(UIName.DE("Ausführungen konfigurieren"));
			this.context=context;
			this.field=field;
			addActionListener((ActionEvent e) -> showConfigureDialog());
		}
		
		private void showConfigureDialog() {
			// The popup is hidden first so it does not stay open behind the dialog.
			field.setPopupVisible(false);
			ConfigureExecutionConfigurationDialogCreator.showDialog(context);
		}
	}
	
	private static class ConfigurationCellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// The superclass call sets colours and selection state; text and icon are then set
			// according to the value's type.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			if (value == null) {
				// A null value, as with an empty selection, renders as blank text.
				setText("");
			} else if (value instanceof IDEExecutionConfiguration) {
				IDEExecutionConfiguration config = (IDEExecutionConfiguration) value;
				setIcon(IconService.get().createIcon(config.getSymbol()));
				setText(config.getName().stringValue());
			} else {
				// Unexpected item types are logged as a warning and shown as "Error: " followed by
				// their string form, so rendering goes on.
				Logger.warning(TextBlock.safeValueOf(value.toString()));
				setText("Error: " + value);
			}
			
			return this;
		}
	}
}
