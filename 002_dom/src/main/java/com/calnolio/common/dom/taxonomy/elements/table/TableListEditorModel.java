/*
 * Presents table column elements as rows of an editable table, one row per element, with the
 * columns built from ColumnDescriptor objects. The row list lives in the section model under
 * "rowListKey": getList reads it, and fireModelChanged writes it back before notifying listeners.
 * rebuildColumns runs in the constructor and again whenever the section's "showSumRow" property
 * changes, and it picks the optional columns from the data types found in the rows. Each table
 * call looks up the descriptor at its column index and asks it for a value, format, cell type or
 * label. Only the aggregation column accepts edits.
 */
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * List editor model for the columns of a table element.
 */
public class TableListEditorModel extends AbstractListEditorModel<TableColumnElement> {

    /**
     * Cell types shared by all instances; the data type, period type and debit/credit columns
     * return these instead of the stock string, integer or boolean types.
     */
    private static final LNTableCellType dataTypeCellType = new LNTableCellType("DataType");
    private static final LNTableCellType periodTypeCellType = new LNTableCellType("PeriodType");
    private static final LNTableCellType debitCreditCellType = new LNTableCellType("DebitCreditType");
    /**
     * Format for the master column of the empty row; it is static, so the editor cleared in the
     * constructor is cleared for every instance.
     */
    private static final LNCellFormat emptyRowMasterFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    /**
     * Ordered column descriptors; a descriptor's position in this list is the column index that
     * getValue, setValue, getCellFormat and getCellType use.
     */
    private final List<ColumnDescriptor> columns = new ArrayList<>();

    private DOMDPSectionModel sectionModel;
    private DOMUIContext uiContext;

    public TableListEditorModel(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
        super(0);
        this.uiContext = uiContext;
        this.sectionModel = sectionModel;

        // One leading column carries the row labels that getRowLabel fills, and getColumnLabel
        // gives it the header "#".
        setRowLabelColumnCount(1);
        emptyRowMasterFormat.setCellEditor(null);

        // The listener is registered before the first rebuild; it receives every section property
        // change and filters by name in onPropertyChanged.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(evt -> onPropertyChanged(evt));

        // Columns are built here from the rows present now; a later change to the rows' data types
        // only shows up when rebuildColumns runs again.
        rebuildColumns();
    }

    private void onPropertyChanged(PropertyChangeEvent evt) {
        // Only "showSumRow" triggers a rebuild, which adds or drops the aggregation column. The
        // "rowListKey" change fired by fireModelChanged also reaches this listener but fails this
        // test, so the two do not loop.
        if (evt.getPropertyName().equals("showSumRow")) {
            rebuildColumns();
            fireModelChanged();
        }
    }


    //
    // Model coordinate mappings
    //

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    @NotNull
    public Data getRowLabel(int rowIndex, int forColumnIndex) {
        // Row labels are 1-based: row index 0 shows "1" and row index 4 shows "5".
        return Text.valueOf(String.valueOf(rowIndex + 1));
    }

    /**
     * Rows are never inserted through the table, and the two methods below return false, so the
     * table offers no way to add rows.
     */
    @Override
    public void insertRow(int index, Object rowData) {
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object valueCandidate) {
        return false;
    }

    @Override
    public boolean isEmptyRowAddableAfter(int rowIndex) {
        return false;
    }

    @Override
    public Object getValue(int rowIndex, int columnIndex) {
        // Fetches the row element from the section model's list and lets the descriptor at this
        // column index extract its value.
        return columns.get(columnIndex).getValue(getList().get(rowIndex));
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, Object value) {
        ColumnDescriptor column = columns.get(columnIndex);
        // Edits to any column other than aggregation are dropped without notice. The value is cast
        // to Boolean and unboxed for AggregationColumn.setValue, so a null value throws a
        // NullPointerException.
        if (column instanceof AggregationColumn) {
            ((AggregationColumn) column).setValue(getList().get(rowIndex), (Boolean) value);
            fireModelChanged();
        }
    }

    @Override
    public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
        return columns.get(columnIndex).getCellFormat(getList().get(rowIndex));
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return emptyRowMasterFormat;
    }

    @Override
    @NotNull
    public Data getColumnLabel(int columnIndex, int rowIndex) {
        // Index 0 is the row-label column and shows "#"; any other index is shifted down by the
        // row-label column count of 1, so index 2 reads the label of columns entry 1.
        if (columnIndex == 0)
            return Text.valueOf("#");
        return columns.get(columnIndex - getRowLabelColumnCount()).getColumnLabel();
    }

    @Override
    public LNTableCellType getCellType(int rowIndex, int columnIndex) {
        return columns.get(columnIndex).getCellType(rowIndex);
    }

    @Override
    public String getReference(int rowIndex, int columnIndex) {
        // The row-label column refers to its row's element by the encoded element ID; other
        // columns use the inherited reference.
        if (columnIndex == 0)
            return getList().get(rowIndex).getElementID().encode();

        return super.getReference(rowIndex, columnIndex);
    }

    @Override
    protected void fireModelChanged() {
        // The list is stored back under "rowListKey" first, so that table listeners notified by
        // super and section listeners notified by the property change both see the current list.
        sectionModel.set("rowListKey", getList());
        super.fireModelChanged();
        sectionModel.firePropertyChange("rowListKey");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<TableColumnElement> getList() {
        // Unchecked cast of whatever the section model holds under "rowListKey"; rebuildColumns
        // checks the result for null before iterating.
        return (List<TableColumnElement>) sectionModel.get("rowListKey");
    }

    private void rebuildColumns() {
        columns.clear();
        // These flags decide the optional columns, and each turns true once any row has a matching
        // data type. DECIMAL_NUMBER sets both hasPercentOrDecimal and hasDebitCredit.
        boolean hasPercentOrDecimal = false;
        boolean hasDebitCredit = false;
        boolean hasEnumeration = false;

        if (getList() != null) {
            for (TableColumnElement elm : getList()) {
                DataType dataType = elm.getDataType();
                hasPercentOrDecimal |= dataType == DataType.PERCENT || dataType == DataType.DECIMAL_NUMBER;
                hasDebitCredit |= dataType == DataType.VALUE_IN_LOCAL_CURRENCY || dataType == DataType.DECIMAL_NUMBER;
                hasEnumeration |= dataType == DataType.SINGLE_CHOICE;

                // Once all three flags are set, no further row can change the outcome, so the scan
                // stops early.
                if (hasDebitCredit && hasEnumeration && hasPercentOrDecimal) {
                    break;
                }
            }
        }

        // Column order is one name column per available language, then ID, data type, decimals,
        // period type, debit/credit, enumeration and aggregation. Example: DECIMAL_NUMBER and
        // SINGLE_CHOICE rows with two languages and showSumRow true give nine columns.
        for (DOMLanguage lang : uiContext.getCurrentDOMSection().getCurrentDOMRoot().getAvailableLanguages()) {
            columns.add(new LanguageColumn(lang));
        }

        columns.add(new IdentifierColumn());
        columns.add(new DataTypeColumn());

        if (hasPercentOrDecimal) {
            columns.add(new DecimalsColumn());
        }

        columns.add(new PeriodTypeColumn());

        if (hasDebitCredit) {
            columns.add(new DebitCreditColumn());
        }

        if (hasEnumeration) {
            columns.add(new EnumerationColumn());
        }

        // The section model must hold a Boolean under "showSumRow", because a null would throw
        // when unboxed; the aggregation column exists only while this flag is true.
        if ((Boolean) sectionModel.get("showSumRow")) {
            columns.add(new AggregationColumn(sectionModel));
        }
    }


    /**
     * Describes one column: extracting a value from a row element, plus its cell format, cell type
     * and header label. No implementation uses rowIndex in getCellType.
     */
    private interface ColumnDescriptor {
        Object getValue(TableColumnElement element);

        LNCellFormat getCellFormat(TableColumnElement element);

        LNTableCellType getCellType(int rowIndex);

        @NotNull
        Data getColumnLabel();
    }


    /**
     * One instance is created per available language on each rebuild; it holds the language whose
     * text it shows.
     */
    private final class LanguageColumn implements ColumnDescriptor {
        private final DOMLanguage language;

        private LanguageColumn(DOMLanguage lang) {
            language = lang;
        }

        @Override
        public Object getValue(TableColumnElement element) {
            // The text is looked up by the language's ID rather than by the language object.
            return element.getValueByLanguage(language.getID());
        }

        @Override
        public LNCellFormat getCellFormat(TableColumnElement element) {
            return null;
        }

        @Override
        public LNTableCellType getCellType(int rowIndex) {
            return LNTableCellType.STRING_CELL_TYPE;
        }

        @Override
        @NotNull
        public Data getColumnLabel() {
            // The header is "Name (%1)" with %1 replaced by the language's long name.
            return (Data) UIText.textDE("Name (%1)").param("%1", Text.safeValueOf(language.getLongName())).build();
        }
    }

    private final class IdentifierColumn implements ColumnDescriptor {
        @Override
        public Object getValue(TableColumnElement element) {
            return element.getIdentifier();
        }

        @Override
        public LNCellFormat getCellFormat(TableColumnElement element) {
            return null;
        }

        @Override
        public LNTableCellType getCellType(int rowIndex) {
            return LNTableCellType.STRING_CELL_TYPE;
        }

        @Override
        public Data getColumnLabel() {
            return UIText.DE("ID");
        }
    }

    private static final class DataTypeColumn implements ColumnDescriptor {
        /**
         * Each DataTypeColumn owns its format, unlike PeriodTypeColumn, whose format is static.
         */
        private final LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        private DataTypeColumn() {
            // With no editor, data types are shown but not edited here; the formatter renders a
            // DataType through its display name and symbol and falls back to default formatting
            // for any other value.
            format.setCellEditor(null);
            format.setCellContentFormatter(new DefaultLNCellContentFormatter(true, true) {
                @Override
                public String toString(Object obj) {
                    if (obj instanceof DataType) {
                        return DisplayDataFormatContextManager.toDisplayString(((DataType) obj).getName());
                    }
                    return super.toString(obj);
                }


                @Override
                @NotNull
                public Symbol getSymbol(Object obj) {
                    if (obj instanceof DataType) {
                        return ((DataType) obj).getSymbol();
                    }
                    return super.getSymbol(obj);
                }
            });
        }

        @Override
        public Object getValue(TableColumnElement element) {
            return element.getDataType();
        }

        @Override
        public LNCellFormat getCellFormat(TableColumnElement element) {
            return format;
        }

        @Override
        public LNTableCellType getCellType(int rowIndex) {
            return TableListEditorModel.dataTypeCellType;
        }

        @Override
        @NotNull
        public Data getColumnLabel() {
            return UIText.DE("Datentyp");
        }
    }

    private static final class DecimalsColumn implements ColumnDescriptor {
        @Override
        public Object getValue(TableColumnElement element) {
            // The number of decimals comes from the element's column container, not from the
            // element itself.
            return element.getColumnContainer().getDecimals();
        }

        @Override
        public LNCellFormat getCellFormat(TableColumnElement element) {
            return null;
        }

        @Override
        public LNTableCellType getCellType(int rowIndex) {
            return LNTableCellType.INTEGER_CELL_TYPE;
        }

        @Override
        public Data getColumnLabel() {
            return UIText.DE("Nachkommastellen");
        }
    }

    private static final class PeriodTypeColumn implements ColumnDescriptor {
        /**
         * Static, so every PeriodTypeColumn shares one format, and each construction (one per
         * rebuild) installs a fresh formatter on it.
         */
        private static final LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();


        private PeriodTypeColumn() {
            // Read-only like the data type column; a period type is displayed through its name
            // data and symbol.
            format.setCellEditor(null);
            format.setCellContentFormatter(new DefaultLNCellContentFormatter(true, true) {
                @Override
                public String toString(Object obj) {
                    if (obj instanceof PeriodTypeEnum) {
                        return DisplayDataFormatContextManager.toDisplayString(((PeriodTypeEnum) obj).getNameData());
                    }
                    return super.toString(obj);
                }


                @Override
                @NotNull
                public Symbol getSymbol(Object obj) {
                    if (obj instanceof PeriodTypeEnum) {
                        return ((PeriodTypeEnum) obj).getSymbol();
                    }
                    return super.getSymbol(obj);
                }
            });
        }

        @Override
        public Object getValue(TableColumnElement element) {
            return element.getPeriodType();
        }

        @Override
        public LNCellFormat getCellFormat(TableColumnElement element) {
            return format;
        }

        @Override
        public LNTableCellType getCellType(int rowIndex) {
            return TableListEditorModel.periodTypeCellType;
        }

        @Override
        public Data getColumnLabel() {
            return UIText.DE("Periodentyp");
        }
    }

    private static final class DebitCreditColumn implements ColumnDescriptor {
        @Override
        public Object getValue(TableColumnElement element) {
            // Debit/credit is also read from the column container and shown with the custom
            // debitCreditCellType.
            return element.getColumnContainer().getDebitCredit();
        }

        @Override
        public LNCellFormat getCellFormat(TableColumnElement element) {
            return null;
        }

        @Override
        public LNTableCellType getCellType(int rowIndex) {
            return TableListEditorModel.debitCreditCellType;
        }

        @Override
        public Data getColumnLabel() {
            return UIText.DE("Soll/Haben");
        }
    }

    private static final class EnumerationColumn implements ColumnDescriptor {
        @Override
        public Object getValue(TableColumnElement element) {
            return element.getEnumeration();
        }

        @Override
        public LNCellFormat getCellFormat(TableColumnElement element) {
            return null;
        }

        @Override
        public LNTableCellType getCellType(int rowIndex) {
            return LNTableCellType.STRING_CELL_TYPE;
        }

        @Override
        public Data getColumnLabel() {
            return UIText.DE("Aufzählung");
        }
    }

    private static final class AggregationColumn implements ColumnDescriptor {
        /**
         * Kept so that the current "showSumRow" value can be read when choosing a cell format.
         */
        DOMDPSectionModel sectionModel;

        static LNCellFormat centeredFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        static LNCellFormat readOnlyFormat;

        static {
            // The editable format gets a checkbox as both renderer and editor; the read-only
            // format below clones it, then swaps in a disabled checkbox renderer and removes the
            // editor.
            LNCheckBox checkbox = new LNCheckBox();

            // Replaces the left-aligned clone from the field initializer, so the checkbox cells
            // are centered.
            centeredFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
            centeredFormat.setCellRenderer(checkbox.getCellRenderer());
            centeredFormat.setCellEditor(checkbox);

            // The read-only format renders through its own checkbox, so centeredFormat's editor
            // stays usable.
            LNCheckBox readOnlyCheckbox = new LNCheckBox();
            readOnlyCheckbox.setUsable(false);
            readOnlyFormat = centeredFormat.cloneFormat();
            readOnlyFormat.setCellRenderer(readOnlyCheckbox.getCellRenderer());
            readOnlyFormat.setCellEditor(null);
        }

        AggregationColumn(DOMDPSectionModel sectionModel) {
            this.sectionModel = sectionModel;
        }

        @Override
        public Object getValue(TableColumnElement element) {
            DefaultColumnContainer container = element.getColumnContainer();
            // Only numeric columns have an aggregation flag; for the others the value is null.
            if (container.isNumericType()) {
                return container.isAggregated();
            }
            return null;
        }

        public void setValue(TableColumnElement element, boolean value) {
            // The flag is stored as the container's show-sum setting;
            // TableListEditorModel.setValue fires the model change afterwards.
            element.getColumnContainer().setShowSum(value);
        }

        @Override
        public LNCellFormat getCellFormat(TableColumnElement element) {
            // Numeric rows get the editable checkbox while "showSumRow" is true and the disabled
            // one otherwise; non-numeric rows get no format.
            if (element.getColumnContainer().isNumericType()) {
                if ((Boolean) sectionModel.get("showSumRow")) {
                    return centeredFormat;
                }
                else {
                    return readOnlyFormat;
                }
            }
            return null;
        }

        @Override
        public LNTableCellType getCellType(int rowIndex) {
            // Every row gets a boolean cell, including non-numeric rows whose value is null.
            return LNTableCellType.BOOLEAN_CELL_TYPE;
        }

        @Override
        public Data getColumnLabel() {
            return UIText.DE("Aggregation");
        }
    }
}
