/*
 * Builds the configuration tab of the column-to-row transformer node: a target column editor, a
 * base column editor and two boolean options. Both list models and both checkbox fields bind to
 * the same section model through their keys, so edits go straight into the node configuration. The
 * target editor has add, remove, move and print disabled, in line with its model, which cannot
 * create rows. Only the target model is activated and deactivated together with the tab.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.columntorow;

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

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/**
 * DP section detail panel tab for the column to row transformer pipeline node
 */
public class ColumnToRowTransformerNodeTab extends AbstractIDEDetailPanelTab {

    /**
     * Constructor reference used as the factory that builds this tab for a context and section
     * model.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = ColumnToRowTransformerNodeTab::new;

    private final ListEditor targetColumnEditor = new ListEditor();

    private final ListEditor baseColumnEditor = new ListEditor();

    private final PanelDataField removeDataSetsField;

    private final PanelDataField deleteBaseColumnsField;

    private final ColumnToRowTargetColumnListEditorModel targetColumnModel;

    public ColumnToRowTransformerNodeTab(IDEContext context, IDEDPSectionModel model) {
        super(context, model, UIText.DE("Konfiguration"));

        // Cloned before the cell editor is set, so the shared factory format stays unchanged; this
        // format becomes the base editor's master column format with the input column identifier
        // chooser.
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        format.setCellEditor(PipelineUtil.getInputColumnIdentifiersCellEditor(model));

        targetColumnModel = new ColumnToRowTargetColumnListEditorModel(context, model);
        targetColumnEditor.setModel(targetColumnModel);
        targetColumnEditor.setAddAndRemoveAvailable(false);
        targetColumnEditor.setMoveAvailable(false);
        targetColumnEditor.setPrintAvailable(false);

        baseColumnEditor.setModel(new ColumnToRowBaseColumnListEditorModel(context, model, format));

        // Checkbox bound to "columnToRowRemoveDataSetsForEmptyColumns", which stops records being
        // created for columns that have no values.
        removeDataSetsField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        removeDataSetsField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Keine Datensätze für Spalten ohne Werte erzeugen")));
        removeDataSetsField.setModelAndKey(model, "columnToRowRemoveDataSetsForEmptyColumns");

        // Checkbox bound to "columnToRowDeleteBaseColumnsFromOutput", which removes the base
        // columns from the output format.
        deleteBaseColumnsField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        deleteBaseColumnsField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Basisspalten aus dem Ausgabeformat entfernen")));
        deleteBaseColumnsField.setModelAndKey(model, "columnToRowDeleteBaseColumnsFromOutput");

        layoutRows();
    }

    @Override
    public void activate() {
        // Only the target model receives activation; the base column model is not activated here.
        targetColumnModel.activate();
    }

    @Override
    public void deactivate() {
        targetColumnModel.deactivate();
    }

    private void layoutRows() {
        // Rows are laid out top to bottom: target columns, base columns, then the two checkboxes
        // aligned to the west.
        addRowWithLabel(LNLabel.createCaption(UIText.DE("Zielspalten:")), targetColumnEditor);
        addRowWithLabel(LNLabel.createCaption(UIText.DE("Basisspalten:")), baseColumnEditor);
        addRow(removeDataSetsField, FormAlignment.WEST);
        addRow(deleteBaseColumnsField, FormAlignment.WEST);
    }
}
