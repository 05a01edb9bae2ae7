/*
 * Edits a diagram section's settings through three one-row sheets (categories, rows, values) and a
 * checkbox bound to the model key "stackRows". Each sheet cell reads and writes a section model
 * key through a CellFormula, so edits go straight to the model. The constructor prepares the
 * checkbox and the table-reference editor before setUp builds the sheets, lays out the form and
 * registers one property listener. That listener keeps the widgets in step with the model. A
 * look-and-feel change switches the value sheet between three columns (CIRCLE) and four, and a
 * table change rebuilds the column dropdowns from that table's column metadata.
 */
package com.calnolio.common.ide.sections.diagram;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.ColumnLabels;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.configuration.DiagramConfiguration;

/**
 * Configuration tab of the diagram section.
 */
public class IDEDiagramConfigurationTab extends AbstractIDEDetailPanelTab {
    /**
     * Meta info of the tab
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO =
            IDEDiagramConfigurationTab::new;

    // traversable format
    private final LNCellFormat traversableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT
            .cloneFormat();
    // category
    private final LNLabel categoryLabel = LNLabel.createCaption(UIText.DE("Kategorien:"));
    /**
     * Each sheet holds a single row whose cells are mapped to model keys by the formula set on
     * that row; the matching SheetTable below is the widget that shows it.
     */
    private final Sheet categorySheet = new Sheet();
    private final Sheet rowSheet = new Sheet();
    private final Sheet valueSheet = new Sheet();
    private final SheetTable categoryTable = new SheetTable(categorySheet);
    private final SheetTable rowTable = new SheetTable(rowSheet);
    private final SheetTable valueTable = new SheetTable(valueSheet);
    // display
    private final LNLabel displayLabel = LNLabel.createCaption(UIText.DE("Anzeige:"));
    /**
     * Created in the constructor because it needs the UI context; setUp binds it to the model key
     * "stackRows".
     */
    private final PanelDataField stackRowsField;
    // section model
    private final IDEDPSectionModel sectionModel;

    /**
     * Creates a new section tab for the tab meta info on the given context and model
     *
     * @param uiContext    UI context
     * @param sectionModel the section model
     */
    public IDEDiagramConfigurationTab(IDEContext uiContext,
            IDEDPSectionModel sectionModel) {
        super(uiContext, sectionModel, UIText.DE("Konfiguration"));
        this.stackRowsField = new PanelDataField(uiContext,
                UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(stackRowsField, UIText.DE("Reihen stapeln"));
        this.sectionModel = sectionModel;
        // The editor offers only nodes of class type TABLE; it sits on the shared
        // traversableFormat that every sheet's cell (0,0) uses, so it must be set before setUp
        // runs.
        traversableFormat.setCellEditor(new IDENodeReferenceCellEditor(uiContext,
                Collections.singletonList(NodeClassType.TABLE), null));
        // setUp reads sectionModel and stackRowsField, so both must already be assigned here.
        setUp();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void activate() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deactivate() {
    }

    // set up widgets and listeners
    private void setUp() {
        // body
        configureSheet(categorySheet,
                "categoryTable",
                "categoryIDColumn",
                "categoryDisplayColumn");
        configureSheet(rowSheet,
                "rowTable",
                "rowIDColumn",
                "rowDisplayColumn");
        // The value sheet is built separately because its column count and formula depend on the
        // current look and feel.
        rebuildValueSheet();

        // display
        stackRowsField.setModelAndKey(sectionModel, "stackRows");

        // compose body
        addRowWithLabel(categoryLabel, categoryTable, FormAlignment.WEST);
        addRowWithLabel(LNLabel.createCaption(UIText.DE("Reihen:")),
                rowTable, FormAlignment.WEST);
        addRowWithLabel(LNLabel.createCaption(UIText.DE("Werte:")),
                valueTable, FormAlignment.WEST);
        addRowWithLabel(displayLabel, stackRowsField, FormAlignment.WEST);

        // Applies the initial visibility; later look-and-feel changes reach updateVisibility
        // through the listener below.
        updateVisibility();

        // property changes
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(evt -> {
            // Dispatches on the changed model key; keys not listed here, including "stackRows",
            // are ignored.
            switch (evt.getPropertyName()) {
            case "keyLookAndFeel":
                updateVisibility();
                // Rebuilding recreates the columns and then refreshes the editors at the new value
                // column index (2 for CIRCLE, 3 otherwise).
                rebuildValueSheet();
                break;
            case "categoryTable":
                refreshSheet(categorySheet, "categoryTable");
                break;
            case "rowTable":
                refreshSheet(rowSheet, "rowTable");
                break;
            case "valueTable":
                refreshSheet(valueSheet, "valueTable");
                // Must follow refreshSheet: in the CIRCLE layout refreshSheet puts an all-columns
                // list on column 2, and this call replaces it with the numeric-only list for the
                // value column.
                refreshValueEditors();
                break;
            case "categoryIDColumn":
            case "categoryDisplayColumn":
                // Only a selected column changed, so the editors stay as they are; firing the
                // change makes the sheet read its values again through the formula.
                categorySheet.fireSheetChanged();
                break;
            case "rowIDColumn":
            case "rowDisplayColumn":
                rowSheet.fireSheetChanged();
                break;
            case "valueCategoryColumn":
            case "valueRowColumn":
            case "valueColumn":
                valueSheet.fireSheetChanged();
                break;
            }
        });
    }

    // configure category, row and value sheet
    private void configureSheet(Sheet sheet, final String tableRef, final String idRef,
            final String displayRef) {
        // row 1
        sheet.addRow().setFormula(new TableColumnFormula(sectionModel,
                tableRef, idRef, displayRef));
        // add columns
        for (int i = 0; i < 3; i++) {
            // Three columns match the formula's indices: 0 table, 1 ID column, 2 display column;
            // TableColumnFormula throws when reading any other index.
            sheet.addColumn();
        }
        // add labels
        ColumnLabels labels = sheet.addColumnLabels();
        labels.getLabelCell(0).setValue(UIText.DE("Tabelle (DE:Darstellung)"));
        labels.getLabelCell(1).setValue(UIText.DE("ID-Spalte"));
        labels.getLabelCell(2).setValue(UIText.DE("Anzeigespalte"));
        // set formats
        sheet.getCell(0, 0).setFormat(traversableFormat);
        // The table cell gets the shared format with the TABLE-node editor and a non-string
        // pastable cell type tagged "TableReference".
        sheet.getCell(0, 0).setCellType(LNTableCellType
                .createNonStringPastableCellType("TableReference"));

        // Fills the column dropdowns for a table the model may already hold.
        refreshSheet(sheet, tableRef);
    }

    // refresh a sheet
    private void refreshSheet(Sheet sheet, final String tableRef) {
        // The cast assumes the key holds an IDETableNode or null; any other value type throws
        // ClassCastException.
        IDETableNode tableNode = (IDETableNode) sectionModel.get(tableRef);
        if (tableNode == null) {
            // With no table selected, the ID and display cells fall back to the plain factory
            // format, which has no column list.
            sheet.getCell(0, 1).setFormat(LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT);
            sheet.getCell(0, 2).setFormat(LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT);
        } else {
            // A clone is taken so that setting an editor does not touch the factory format used in
            // the null case.
            LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            ColumnMetaData meta = tableNode.getColumnMetaData();
            List<String> columns = new ArrayList<>();
            // Names are gathered in metadata order; a table with columns A, B, C gives the list
            // [A, B, C].
            for (int i = 0; i < meta.getColumnCount(); i++) {
                columns.add(meta.getColumnName(i).stringValue());
            }
            // One format instance, and thus one editor, is shared by both column cells.
            cellFormat.setCellEditor(new ListSelectionField(columns));
            sheet.getCell(0, 1).setFormat(cellFormat);
            sheet.getCell(0, 2).setFormat(cellFormat);
        }
        sheet.fireSheetChanged();
    }

    // refresh the value sheet's cell editors
    private void refreshValueEditors() {
        // CIRCLE rows are table, row, value, so the value sits at index 2; otherwise table,
        // category, row, value puts it at 3.
        int valueColumnIndex = getLookAndFeel() == DiagramConfiguration.DiagramLookAndFeelType.CIRCLE ? 2 : 3;
        IDETableNode tableNode = (IDETableNode) sectionModel.get("valueTable");
        if (tableNode == null) {
            valueSheet.getCell(0, valueColumnIndex).setFormat(LNCellFormatFactory
                    .FORMAT_TRAVERSABLE_LEFT);
        } else {
            LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            ColumnMetaData meta = tableNode.getColumnMetaData();
            List<String> columns = new ArrayList<>();
            // search all numeric columns
            for (int i = 0; i < meta.getColumnCount(); i++) {
                DataTypeBuilder type = meta.getDataTypeBuilder(i);
                // Columns without a type builder are skipped and never offered.
                if (type != null) {
                    UserDefinedDataType udt = type.getUserDefinedDataType(getIDEContext()
                            .getExternalAccessManager().getNodeResolver());
                    // A column counts as numeric when the NIL of its resolved type is NumericData;
                    // with columns "id" (text) and "amount" (numeric), only "amount" is listed.
                    if (udt.NIL() instanceof NumericData) {
                        columns.add(meta.getColumnName(i).stringValue());
                    }
                }
            }
            cellFormat.setCellEditor(new ListSelectionField(columns));
            valueSheet.getCell(0, valueColumnIndex).setFormat(cellFormat);
        }
        valueSheet.fireSheetChanged();
    }

    // update widgets to current visibility
    private void updateVisibility() {
        // Any look and feel other than CIRCLE, null included, counts as cartesian.
        boolean cartesian = getLookAndFeel() != DiagramConfiguration.DiagramLookAndFeelType.CIRCLE;
        categoryLabel.setVisible(cartesian);
        categoryTable.setVisible(cartesian);
        displayLabel.setVisible(cartesian);
        // Only the category and display widgets are hidden; the row and value sheets stay visible
        // in every layout.
        stackRowsField.setVisible(cartesian);
    }

    // rebuild the value sheet when look and feel changes
    private void rebuildValueSheet() {
        DiagramConfiguration.DiagramLookAndFeelType laf = getLookAndFeel();
        // remove everything first
        valueSheet.removeAllColumns();
        // Columns, labels and rows are all cleared so that the old layout and formula do not mix
        // with the new column count.
        valueSheet.removeAllColumnLabels();
        valueSheet.removeAllRows();

        boolean circle = laf == DiagramConfiguration.DiagramLookAndFeelType.CIRCLE;

        // columns
        int cols = circle ? 3 : 4;
        for (int i = 0; i < cols; i++) {
            valueSheet.addColumn();
        }
        // labels
        ColumnLabels labels = valueSheet.addColumnLabels();
        // i advances only past the labels written: CIRCLE gives 0 Table, 1 Row-ID, 2 Value;
        // otherwise 0 Table, 1 Category-ID, 2 Row-ID, 3 Value.
        int i = 0;
        labels.getLabelCell(i++).setValue(UIText.DE("Tabelle (DE:Darstellung)"));
        if (!circle) {
            labels.getLabelCell(i++).setValue(UIText.DE("Kategorie-ID"));
        }
        labels.getLabelCell(i++).setValue(UIText.DE("Reihen-ID"));
        // No increment here, because this is the last label.
        labels.getLabelCell(i).setValue(UIText.DE("Wert"));
        // refs
        valueSheet.addRow().setFormula(circle ? new ValueTableCircleFormula(sectionModel)
                : new ValueTableFormula(sectionModel));
        // The rebuilt table cell reuses the shared format carrying the TABLE-node editor.
        valueSheet.getCell(0, 0).setFormat(traversableFormat);

        // refreshSheet must come first, because refreshValueEditors then overwrites the value
        // column's editor with the numeric-only list.
        refreshSheet(valueSheet, "valueTable");
        refreshValueEditors();
    }

    // get the current look and feel
    private DiagramConfiguration.DiagramLookAndFeelType getLookAndFeel() {
        // The cast assumes the model stores a DiagramLookAndFeelType or null under this key.
        return (DiagramConfiguration.DiagramLookAndFeelType) sectionModel.get("keyLookAndFeel");
    }

    // base class for cell formulas which null-set cells with the NIL
    private static abstract class CellFormulaBase implements CellFormula {
        @Override
        public final boolean setValue(Cell target, Object value) {
            // A cleared cell (null) is written as the NIL of the current value's data type, so the
            // model keeps a typed empty value. If the current value is not Data, for example null
            // or a table node, null is passed on.
            Object v = value;
            if (v == null) {
                Object old = getValue(target);
                if (old instanceof Data) {
                    v = ((Data) old).getDataType().NIL();
                } else {
                    v = null;
                }
            }
            return doSetValue(target, v);
        }

        /**
         * Subclasses map the column to a model key, return true when they wrote it and false for
         * an unmapped column.
         */
        protected abstract boolean doSetValue(Cell target, Object value);
    }

    // formula for the cartesian value table
    private static class ValueTableFormula extends CellFormulaBase {
        private final PanelModel model;

        private ValueTableFormula(PanelModel model) {
            this.model = model;
        }

        @Override
        public Object getValue(Cell target) {
            // Four columns in the cartesian layout: 0 table, 1 category column, 2 row column, 3
            // value column.
            switch (target.getColumnIndex()) {
            case 0:
                return model.get("valueTable");
            case 1:
                return model.get("valueCategoryColumn");
            case 2:
                return model.get("valueRowColumn");
            case 3:
                return model.get("valueColumn");
            }
            // Reading an unmapped column throws, while writing one only returns false.
            throw new IllegalArgumentException("invalid column index: "
                    + target.getColumnIndex() + "!");
        }

        @Override
        protected boolean doSetValue(Cell target, Object value) {
            switch (target.getColumnIndex()) {
            case 0:
                model.set("valueTable", value);
                return true;
            case 1:
                model.set("valueCategoryColumn", value);
                return true;
            case 2:
                model.set("valueRowColumn", value);
                return true;
            case 3:
                model.set("valueColumn", value);
                return true;
            }
            return false;
        }
    }

    // formula for the circular value table
    private static class ValueTableCircleFormula extends CellFormulaBase {
        private final PanelModel model;

        private ValueTableCircleFormula(PanelModel model) {
            this.model = model;
        }

        @Override
        public Object getValue(Cell target) {
            // Three columns in the circle layout; no category column exists, so index 1 maps to
            // the row column.
            switch (target.getColumnIndex()) {
            case 0:
                return model.get("valueTable");
            case 1:
                return model.get("valueRowColumn");
            case 2:
                return model.get("valueColumn");
            }
            throw new IllegalArgumentException("invalid column index: "
                    + target.getColumnIndex() + "!");
        }

        @Override
        protected boolean doSetValue(Cell target, Object value) {
            switch (target.getColumnIndex()) {
            case 0:
                model.set("valueTable", value);
                return true;
            case 1:
                model.set("valueRowColumn", value);
                return true;
            case 2:
                model.set("valueColumn", value);
                return true;
            }
            return false;
        }
    }

    // formula for category and row tables
    private static class TableColumnFormula extends CellFormulaBase {
        private final PanelModel model;
        private final String tableKey;
        /**
         * rowKey holds the ID-column key and columnKey the display-column key, as passed in by
         * configureSheet.
         */
        private final String rowKey;
        private final String columnKey;

        private TableColumnFormula(PanelModel model, String tableKey, String rowKey,
                String columnKey) {
            this.model = model;
            this.tableKey = tableKey;
            this.rowKey = rowKey;
            this.columnKey = columnKey;
        }

        @Override
        public Object getValue(Cell target) {
            switch (target.getColumnIndex()) {
            case 0:
                return model.get(tableKey);
            case 1:
                return model.get(rowKey);
            case 2:
                return model.get(columnKey);
            }
            throw new IllegalArgumentException("invalid column index: "
                    + target.getColumnIndex() + "!");
        }

        @Override
        protected boolean doSetValue(Cell target, Object value) {
            switch (target.getColumnIndex()) {
            case 0:
                model.set(tableKey, value);
                return true;
            case 1:
                model.set(rowKey, value);
                return true;
            case 2:
                model.set(columnKey, value);
                return true;
            }
            return false;
        }
    }
}
