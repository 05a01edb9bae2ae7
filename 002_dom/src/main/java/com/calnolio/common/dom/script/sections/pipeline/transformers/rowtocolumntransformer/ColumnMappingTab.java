/*
 * Builds the column mapping tab of the row-to-column transform: an editor for the fixed base
 * column rows above an editor for target columns, plus a check box bound to
 * "deleteBaseColumnsFromOuputFormat", all in a scrolling inner form. Both list models share the
 * section model. The base column model gets a combo box editor whose items are the column names
 * taken from the model's "inputData" metadata. The target model gets a data type tree picker
 * rooted at the current DOM root.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.rowtocolumntransformer;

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

import ln.base_data.i18n.UIText;

class ColumnMappingTab extends ConfigurationDPSectionTab {

  private final PanelCheckBox deleteBaseColumnsCheckBox = new PanelCheckBox(UIText.DE("Basisspalten aus dem Ausgabeformat entfernen"));
  private final DOMUIContext context;
  private final DOMDPSectionModel model;
  /**
   * Assigned in buildLayout, not at declaration, so it stays null until buildLayout has run.
   */
  private BaseColumnListModel baseColumnModel;

  ColumnMappingTab(final DOMUIContext context, final DOMDPSectionModel model) {
    super();
    this.context = context;
    this.model = model;

    deleteBaseColumnsCheckBox.setModelAndKey(model, "deleteBaseColumnsFromOuputFormat");
    // Must run before the next line, which uses the baseColumnModel created here. That next line
    // replaces the editor set in buildLayout with a new one built over the input column names as
    // they are now.
    buildLayout();
    baseColumnModel.setColumnCellEditor(new ListSelectionField(new DefaultLNComboBoxModel(InternalScriptUtil.getColumnNames(getInputMetaData()))));
  }

  @Override protected void kill() {
  }

  private void buildLayout() {
    baseColumnModel = new BaseColumnListModel(model);
    final TargetColumnListModel targetColumnModel = new TargetColumnListModel(context, model);

    // The combo items are the strings that BaseColumnListModel.findMatchingItem matches typed
    // names against.
    baseColumnModel.setColumnCellEditor(new ListSelectionField(new DefaultLNComboBoxModel(InternalScriptUtil.getColumnNames(getInputMetaData()))));

    targetColumnModel.setDataTypeSelectionField(DataTypeTreeSelectionField.createDefault(context.getCurrentDOMSection().getCurrentDOMRoot(), context));

    final ListEditor targetColumnListEditor = new ListEditor(targetColumnModel);
    final ListEditor baseColumnListEditor = new ListEditor(baseColumnModel);

    // Base rows are fixed here, which matches the model's refusal to insert or remove rows.
    baseColumnListEditor.setAddAndRemoveAvailable(false);
    baseColumnListEditor.setMoveAvailable(false);
    baseColumnListEditor.setPrintAvailable(false);

    final InnerFormPanel ifp = new InnerFormPanel();
    final FormLayout ifpLayout = FormLayout.createEmbeddedDefault(ifp);

    ifpLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Basisspalten:")), FormLayout.NORTHWEST);
    ifpLayout.add(1, 0, baseColumnListEditor, FormLayout.BOTH_FILL);

    ifpLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Zielspalten:")), FormLayout.NORTHWEST);
    ifpLayout.add(1, 1, targetColumnListEditor, FormLayout.BOTH_FILL);

    ifpLayout.add(1, 2, deleteBaseColumnsCheckBox);
    // Column 1, which holds both list editors, takes any spare width.
    ifpLayout.addColumnToFillIfSpaceAvailable(1);

    final LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(ifp);
    add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
    // The scroll pane grows with the tab in both directions.
    addColToFillIfSpaceAvailable(scrollPane);
    addRowToFillIfSpaceAvailable(scrollPane);
  }

  private ColumnMetaData getInputMetaData() {
    return (ColumnMetaData)model.get("inputData");
  }
}
