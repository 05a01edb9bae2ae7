/*
 * Builds the settings tab for a column-to-row transformer element. The tab shows two list editors,
 * one for target columns and one for base columns, plus two checkboxes, all backed by the shared
 * section model. The constructor binds the checkboxes to model keys and then calls buildLayout,
 * which creates both list models and connects them. The target model notifies the base model
 * through its key column listener. Each call to activate rebuilds the base columns' name picker
 * from the column metadata currently stored under "inputData".
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.columntorowtransformer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DataTypeTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Tab for entering basic settings for a column to row transformer script element.
 */
class ColumnToRowTransformerTab extends ConfigurationDPSectionTab {

	private final PanelCheckBox noDataSetForEmptyColumnsBox = new PanelCheckBox(UIText.DE("Keine Datensätze für Spalten ohne Werte erzeugen"));
	private final PanelCheckBox deleteBaseColumnsBox = new PanelCheckBox(UIText.DE("Basisspalten aus dem Ausgabeformat entfernen"));

	private final DOMUIContext uiContext;
	private final DOMDPSectionModel sectionModel;
	/**
	 * Not final because buildLayout creates it. It stays null until the constructor has run
	 * buildLayout, so activate relies on construction having finished.
	 */
	private ColumnToRowBaseColumnListEditorModel baseColumnModel;

	ColumnToRowTransformerTab(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
		this.uiContext = uiContext;
		this.sectionModel = sectionModel;

		// Each box reads and writes the named key in the section model, so these strings must
		// match the keys that model holds.
		noDataSetForEmptyColumnsBox.setModelAndKey(sectionModel, "noDataSetForEmptyColumns");
		deleteBaseColumnsBox.setModelAndKey(sectionModel, "deleteBaseColumns");

		buildLayout();
	}

	/**
	 * Replaces the column name editor with a new selection list built from the current input
	 * columns, so the choices follow changes to "inputData" made since construction or since the
	 * last activation.
	 */
	public void activate() {
		baseColumnModel.setColumnNameEditor(new ListSelectionField(new DefaultLNComboBoxModel<String>(InternalScriptUtil.getColumnNames(getInputColumnMeta()))));
	}

	@Override
	protected void kill() {}

	/**
	 * The cast requires the "inputData" entry to be a ColumnMetaData or null; any other type
	 * throws ClassCastException here.
	 */
	private ColumnMetaData getInputColumnMeta() {
		return (ColumnMetaData) sectionModel.get("inputData");
	}

	private void buildLayout() {
		baseColumnModel = new ColumnToRowBaseColumnListEditorModel(uiContext, sectionModel);
		ColumnToRowTargetColumnListEditorModel targetColumnModel = new ColumnToRowTargetColumnListEditorModel(sectionModel);
		// The base column model is registered as a listener for the target model's key columns, so
		// it sees their changes.
		targetColumnModel.addKeyColumnListener(baseColumnModel);

		// Sets the same kind of editor that activate sets later, so the base editor has column
		// choices before the first activation.
		baseColumnModel.setColumnNameEditor(new ListSelectionField(new DefaultLNComboBoxModel<String>(InternalScriptUtil.getColumnNames(getInputColumnMeta()))));
		targetColumnModel.setDataTypeCellEditor(DataTypeTreeSelectionField.createDefault(uiContext.getCurrentDOMSection().getCurrentDOMRoot(), uiContext));

		ListEditor baseEditor = new ListEditor(baseColumnModel);
		ListEditor targetEditor = new ListEditor(targetColumnModel);
		// With add, remove, move and print switched off, the target editor can only edit rows that
		// its model supplies.
		targetEditor.setAddAndRemoveAvailable(false);
		targetEditor.setMoveAvailable(false);
		targetEditor.setPrintAvailable(false);

		InnerFormPanel contentPanel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(contentPanel);
		layout.add(0, 0, LNLabel.createCaption(UIText.DE("Zielspalten:")), FormLayout.NORTHWEST);
		layout.add(1, 0, targetEditor, FormLayout.BOTH_FILL);
		layout.add(0, 1, LNLabel.createCaption(UIText.DE("Basisspalten:")), FormLayout.NORTHWEST);
		layout.add(1, 1, baseEditor, FormLayout.BOTH_FILL);
		layout.add(1, 2, noDataSetForEmptyColumnsBox);
		layout.add(1, 3, deleteBaseColumnsBox);
		// Column 1 holds both editors and takes any spare width.
		layout.addColumnToFillIfSpaceAvailable(1);
		LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(contentPanel);

		this.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
		this.addColToFillIfSpaceAvailable(scrollPane);
		this.addRowToFillIfSpaceAvailable(scrollPane);
	}
}
