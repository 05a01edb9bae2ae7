/*
 * Builds the dashboard widget for a table element. createWrapperUIComponent calls
 * doCreateComponent, which validates the table node. With errors it returns a warning panel
 * listing them; otherwise it returns a list editor bound to a TaxonomyTableValueListEditorModel
 * over the InstanceDocumentValueManager found under "keyValueManager" in the UI context. The
 * result is named from the node UUID and wrapped in a TableUIComponent. The model follows
 * dashboard activation through a component registered on the context, and each paste is bracketed
 * by the model's paste-progress calls.
 */
package com.calnolio.common.dom.taxonomy.elements.dashboardBuilder;

import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.UIComponent;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueListEditorModel;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueListEditorViewModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.qftest.QFTestUtil;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.EmptyListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorTablePasteHandler;
import com.calnolio.lisa.widgets.listeditor.ListEditorViewModel;
import com.calnolio.lisa.widgets.table.DefaultLNTablePasteHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.JComponent;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import calnolio.api.dashboard.ActivatableDashboardComponent;

public class TableBuilder extends AbstractDashboardBuilder<TableElement> {

	private static final long serialVersionUID = 8801560493675197655L;

	public TableBuilder(TableElement dashboardElement) {
		super(dashboardElement);
	}

	@Override
	protected UIComponent<TableElement> createWrapperUIComponent(DashboardUIContext uiContext) {
		JComponent component = doCreateComponent(uiContext);

		// QFTestUtil.setNames labels the component with the node's encoded UUID.
		QFTestUtil.setNames(component, getNode().getUUID().encode());
		return new TableUIComponent(component, getNode(), getLayoutConfiguration());
	}

	@Override
	public JComponent doCreateComponent(DashboardUIContext uiContext) {
		TableElement tableDashboardElement = getNode();

		List<Data> validationErrors = new ArrayList<>();
		// Only the table node itself is validated; any error replaces the editor with the warning
		// panel.
		tableDashboardElement.validateNode(validationErrors);
		if (validationErrors.isEmpty()) {
			return createEditor(uiContext, tableDashboardElement);
		} else {
			return createErrorPanel(uiContext, validationErrors);
		}
	}

	/**
	 * The editor starts with an EmptyListEditorModel and a factory that builds a
	 * TaxonomyTableValueListEditorViewModel over the table model. The model gets its editor before
	 * getAdditonalUserActions is asked for that editor's actions, and before setModel replaces the
	 * empty model.
	 */
	private JComponent createEditor(DashboardUIContext uiContext, TableElement node) {
		InstanceDocumentValueManager keyValueManager = (InstanceDocumentValueManager) uiContext.getProperty("keyValueManager");
		assert keyValueManager != null;

		TaxonomyTableValueListEditorModel listEditorModel = new TaxonomyTableValueListEditorModel(uiContext, node, keyValueManager);

		TaxonomyListEditor listEditor = new TaxonomyListEditor((listEditor1, commentGetter) -> new TaxonomyTableValueListEditorViewModel(listEditor1, commentGetter, listEditorModel));

		TaxonomyTablePasteHandler pasteHandler = new TaxonomyTablePasteHandler(listEditor, listEditorModel);
		listEditor.setTablePasteHandler(pasteHandler);

		listEditorModel.setListEditor(listEditor);

		listEditor.addListEditorUserAction(listEditorModel.getAdditonalUserActions(listEditor));

		listEditor.setModel(listEditorModel);
		// Add and remove usability is adjusted only when the model has columns. Remove needs both
		// master and non-master columns unlocked; add needs only the master column unlocked.
		// Example: a locked non-master column alone disables remove but leaves add usable.
		if (listEditorModel.getColumnCount() > 0) {
			listEditor.setRemoveUsability(!listEditorModel.masterColumnIsLocked() && !listEditorModel.nonMasterColumnIsLocked());
			listEditor.setAddUsability(!listEditorModel.masterColumnIsLocked());
		}

		// Forwards dashboard activation and deactivation to the table model.
		uiContext.addActivatableComponent(new ActivatableDashboardComponent() {
			@Override
			public void activate() {
				listEditorModel.activate();
			}

			@Override
			public void deactivate() {
				listEditorModel.deactivate();
			}

			@Override
			public void kill() {
			}
		});
		return listEditor;
	}

	/**
	 * Same layout as the concept builder's warning panel, but errors are listed in the order
	 * reported, duplicates included.
	 */
	private JComponent createErrorPanel(final DashboardUIContext dashboardContext, List<Data> validationErrors) {
		InnerFormPanel nodePanel = new InnerFormPanel();
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(nodePanel);
		for (Data validationError : validationErrors) {
			LNLabel label = new LNLabel(validationError);
			label.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
			layout.addRow(label);
		}

		LNHyperlink nodeLabel = new LNHyperlink(UIText.textDE("%1:").param("%1", Text.safeValueOf(getNode().toString())).build());

		nodeLabel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				dashboardContext.getUIContext().getUiContainer().getNavigationManager()
						.navigateTo(dashboardContext.getUIContext(),
								new DOMNavigationPoint(getNode().getElementID(), dashboardContext.getUIContext()));

			}
		});
		// The encoded element ID also becomes the hyperlink's action command.
		nodeLabel.setActionCommand(getNode().getElementID().encode());
		InnerFormPanel formPanel = new InnerFormPanel();
		HorizontalFormFlowLayout formLayout = HorizontalFormFlowLayout.createEmbeddedDefault(formPanel);
		nodeLabel.setIcon(SwingIcon.Warning_16);
		formLayout.addColumn(nodeLabel, FormAlignment.NORTHWEST);
		formLayout.addColumn(nodePanel, FormAlignment.NORTHWEST);
		return formPanel;
	}

	/**
	 * List editor that starts with an empty model and refreshes its view model on every selection
	 * change.
	 */
	private static class TaxonomyListEditor extends ListEditor {
		public TaxonomyListEditor(BiFunction<ListEditor, ListEditor.CommentHandler, ListEditorViewModel> listener) {
			super(new EmptyListEditorModel(), listener);
		}

		/**
		 * Any selection change, whatever the index, triggers viewModelChanged.
		 */
		protected void handleSelection(int index) {
			viewModelChanged();
		}
	}

	/**
	 * Paste handler that wraps each paste in the model's paste-progress bracket:
	 * startPasteProgress runs after the base preparation, and endPasteProgress after the base
	 * post-processing.
	 */
	private static class TaxonomyTablePasteHandler extends ListEditorTablePasteHandler {
		private final TaxonomyTableValueListEditorModel listEditorModel;

		TaxonomyTablePasteHandler(ListEditor listEditor,
								  TaxonomyTableValueListEditorModel listEditorModel) {
			super(listEditor);
			this.listEditorModel = listEditorModel;
		}

		@Override
		protected void preparePasteValues(DefaultLNTablePasteHandler.BeforePasteConfiguration configuration) {
			super.preparePasteValues(configuration);
			listEditorModel.startPasteProgress();
		}

		@Override
		protected void afterPasteValues(DefaultLNTablePasteHandler.BeforePasteConfiguration configuration) {
			super.afterPasteValues(configuration);
			listEditorModel.endPasteProgress();
		}
	}
}
