/*
 * Builds the configuration tab for a row-to-column transformer node: a base column table, a target
 * column table and a checkbox bound to the section model. Both list models share one section
 * model, so target key handling follows the base column chosen in the first table. activate and
 * deactivate are forwarded to both models, and the layout is built only after every widget exists.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.rowtocolumn;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/**
 * The RowToColumnTransformerNode detail panel tab.
 */
public class RowToColumnTransformerNodeTab extends AbstractIDEDetailPanelTab {
  /**
   * The constructor reference serves as the factory that creates this tab from a context and a
   * section model.
   */
  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = RowToColumnTransformerNodeTab::new;

  private final ListEditor baseColumnListEditor = new ListEditor();
  private final ListEditor targetColumnListEditor = new ListEditor();
  private final PanelDataField deleteBaseColumnsField;

  private final RowToColumnTargetColumnListEditorModel targetColumnListEditorModel;
  private final RowToColumnBaseColumnListEditorModel baseColumnListEditorModel;

  /**
   * Constructor.
   *
   * @param context
   *          The IDE context.
   * @param sectionModel
   *          The dp section model.
   */
  public RowToColumnTransformerNodeTab(final IDEContext context, final IDEDPSectionModel sectionModel) {
    super(context, sectionModel, UIText.DE("Konfiguration"));

    
    // The shared factory format is cloned before an editor is set on it, so other users of that
    // format are not changed.
    final LNCellFormat baseColumnCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    // The base column cells are edited through an editor that offers the pipeline's input column
    // identifiers.
    baseColumnCellFormat.setCellEditor(PipelineUtil.getInputColumnIdentifiersCellEditor(sectionModel));
    
    //base column list
    baseColumnListEditorModel = new RowToColumnBaseColumnListEditorModel(context, sectionModel, baseColumnCellFormat);
    
    baseColumnListEditor.setModel(baseColumnListEditorModel);
    // The base list is fixed in size and order, matching the model's refusal to create rows.
    baseColumnListEditor.setAddAndRemoveAvailable(false);
    baseColumnListEditor.setMoveAvailable(false);
    baseColumnListEditor.setPrintAvailable(false);

    //target column list
    targetColumnListEditorModel = new RowToColumnTargetColumnListEditorModel(context, sectionModel);
    // The target editor keeps its default add and remove, and new rows come from the model's
    // createNewRowObject.
    targetColumnListEditor.setModel(targetColumnListEditorModel);

    //delete base column checkbox
    deleteBaseColumnsField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
    deleteBaseColumnsField.addRenderingHint(
        new BoolCheckBoxRenderingHint(UIText.DE("Basisspalten aus dem Ausgabeformat entfernen")));
    // The checkbox reads and writes the section model entry under this key.
    deleteBaseColumnsField.setModelAndKey(sectionModel, "rowToColumnDeleteBaseColumnsFromOutput");

    // Runs last because it places the widgets created above.
    buildLayout();
  }

  @Override
  public void activate() {
    // Forwards activation to both models, and deactivate mirrors this.
    baseColumnListEditorModel.activate();
    targetColumnListEditorModel.activate();
  }

  @Override
  public void deactivate() {
    baseColumnListEditorModel.deactivate();
    targetColumnListEditorModel.deactivate();
  }

  private void buildLayout() {

    // The rows appear top to bottom: base columns, target columns, then the checkbox.
    addRowWithLabel(LNLabel.createCaption(UIText.DE("Basisspalten:")), baseColumnListEditor);
    addRowWithLabel(LNLabel.createCaption(UIText.DE("Zielspalten:")), targetColumnListEditor);
    addRow(deleteBaseColumnsField, FormAlignment.WEST);
  }
}
