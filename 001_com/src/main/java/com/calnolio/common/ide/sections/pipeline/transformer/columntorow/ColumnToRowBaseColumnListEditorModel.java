/*
 * Drives the list editor where the user picks input columns as base columns for a column-to-row
 * transformer, storing each pick as a ColumnToRowBaseColumnContainer. Every column class reads the
 * section model entry "transformerInputMetaData" to turn stored column names into identifiers,
 * data types and numeric checks, so all of them depend on that entry being a ColumnMetaData. The
 * key column takes its cell format and type from the target column list, using the target entry
 * marked KEY_COLUMN. The invert-value column is only editable for numeric inputs, and
 * getColumnCount drops it completely when no configured base column is numeric.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.columntorow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.transformer.columntorow.ColumnToRowBaseColumnContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.columntorow.ColumnToRowTargetColumnContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.columntorow.ColumnToRowTransformerNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.AbstractDataTypeColumn;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

/**
 * Table model for list editor of base columns in a {@link ColumnToRowTransformerNodeTab}
 */
public class ColumnToRowBaseColumnListEditorModel extends AbstractIDEListEditorModel<ColumnToRowBaseColumnContainer> {

    /**
     * Format of the master column, which holds the input column chooser; it is shared with the
     * ColumnNameColumn and returned for the empty insert row.
     */
    private final LNCellFormat cellFormat;

    public ColumnToRowBaseColumnListEditorModel(IDEContext context, IDEDPSectionModel model, LNCellFormat cellFormat) {
        // The column order matters: InvertValueColumn is passed last, so getColumnCount can hide
        // it just by returning one less than the full count.
        super(context, model, "columnToRowBaseColumnList", 0,
                new ColumnNameColumn(cellFormat, model),
                new DataTypeColumn(context, model),
                new KeyColumn(context, model),
                new InvertValueColumn(context, model));

        this.cellFormat = cellFormat;
    }

    @Override
    public int getColumnCount() {
        // Example: with four columns and only text base columns the result is 3, so the table
        // shows column, type and key; a single numeric base column brings the count back to 4.
        int count = super.getColumnCount();

        // The invert Value column is only used for numeric data, so if none of the configured columns have
        // numeric values we can hide that column.
        ColumnMetaData transformerInputMetaData = (ColumnMetaData) getDPSectionModel().get(
                "transformerInputMetaData");

        // A column counts as numeric when the NIL value of its resolved user-defined type is a
        // NumericData; InvertValueColumn uses the same test for each row. With an empty list
        // anyMatch is false, so the column is hidden.
        if (getList().stream().anyMatch(c -> transformerInputMetaData.getDataTypeBuilder(c.getColumnName())
                .getUserDefinedDataType(getIDEContext().getExternalAccessManager().getNodeResolver()).NIL() instanceof NumericData)) {
            return count;
        }

        return count - 1;
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return cellFormat;
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object masterCellValue) {
        // Only an Identifier chosen from the input columns can start a new row; any other value
        // type is refused.
        if (!(masterCellValue instanceof Identifier)) {
            return false;
        }

        ColumnMetaData transformerInputMetaData = (ColumnMetaData) getDPSectionModel().get(
                "transformerInputMetaData");

        Identifier columnName = (Identifier) masterCellValue;

        // The identifier must belong to the current input metadata, so stale or typed-in names are
        // refused.
        if (!transformerInputMetaData.containsColumn(columnName)) {
            return false;
        }

        // each input column may only be added once as base column
        if (getList().stream().anyMatch(baseColumn -> baseColumn.getColumnName().equals(
                transformerInputMetaData.getColumnName(columnName)))) {
            // The comparison uses stored Name values, so the identifier is mapped to its column
            // name before matching against existing rows.
            return false;
        }

        return true;
    }

    @Override
    protected ColumnToRowBaseColumnContainer createNewRowObject(int i, Object masterCellValue) {
        // Casts the master value to Identifier without checking it; isMasterColumnValueInsertable
        // is where that check and the duplicate check are done.
        ColumnMetaData transformerInputMetaData = (ColumnMetaData) getDPSectionModel().get(
                "transformerInputMetaData");

        Name columnName = transformerInputMetaData.getColumnName(transformerInputMetaData.getColumnIndex(
                (Identifier) masterCellValue));

        // The new container is bound to the current pipeline node, and its data type is resolved
        // through the node resolver at creation time.
        return new ColumnToRowBaseColumnContainer((ColumnToRowTransformerNode) getDPSectionModel().getCurrentNode(),
                columnName,
                transformerInputMetaData.getDataTypeBuilder(columnName).getUserDefinedDataType(
                        getIDEContext().getExternalAccessManager().getNodeResolver()));
    }

    @Override
    protected ColumnToRowBaseColumnContainer createCopy(ColumnToRowBaseColumnContainer container) {
        return new ColumnToRowBaseColumnContainer(container, getIDEContext().getExternalAccessManager().getNodeResolver());
    }

    /**
     * {@link Column} implementation to display and select the input column in the "column" column.
     */
    private static class ColumnNameColumn implements Column<ColumnToRowBaseColumnContainer> {

        private final LNCellFormat cellFormat;

        private final IDEDPSectionModel model;

        private ColumnNameColumn(LNCellFormat cellFormat, IDEDPSectionModel model) {
            this.cellFormat = cellFormat;
            this.model = model;
        }

        @Override
        public Object getValue(ColumnToRowBaseColumnContainer rowObject, int rowIndex) {
            return getInputMetaData().getColumnIdentifier(rowObject.getColumnName());
        }

        @Override
        public boolean updateRowObject(ColumnToRowBaseColumnContainer rowObject, Object value, int rowIndex) {
            // The cast throws ClassCastException for any non-Identifier value; identifiers missing
            // from the input metadata leave the row unchanged and return false.
            Identifier columnIdentifier = (Identifier) value;
            ColumnMetaData transformerInputMetaData = (ColumnMetaData) model.get(
                    "transformerInputMetaData");

            if (transformerInputMetaData.containsColumn(columnIdentifier)) {
                rowObject.setColumnName(transformerInputMetaData.getColumnName(columnIdentifier));
                return true;
            } else {
                return false;
            }
        }

        @Override
        public LNCellFormat getCellFormat(ColumnToRowBaseColumnContainer rowObject) {
            return cellFormat;
        }

        @Override
        public Data getColumnLabel(int colIndex) {
            return UIText.DE("Spalte");
        }

        @Override
        public LNTableCellType getCellType(ColumnToRowBaseColumnContainer rowObject) {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }

        private ColumnMetaData getInputMetaData() {
            return (ColumnMetaData) model.get("transformerInputMetaData");
        }
    }

    /**
     * {@link Column} implementation to display data type in "type" column.
     */
    private static class DataTypeColumn extends AbstractDataTypeColumn<ColumnToRowBaseColumnContainer> {

        private final IDEDPSectionModel model;

        private DataTypeColumn(IDEContext context, IDEDPSectionModel model) {
            super(context);
            this.model = model;
        }

        @Override
        public Object getValue(ColumnToRowBaseColumnContainer rowObject, int rowIndex) {
            return ((ColumnMetaData) model.get("transformerInputMetaData"))
                    .getDataTypeBuilder(rowObject.getColumnName());
        }

        @Override
        public LNTableCellType getCellType(ColumnToRowBaseColumnContainer rowObject) {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }
    }

    /**
     * {@link Column} implementation to display and edit values in "key" column.
     */
    private static class KeyColumn implements Column<ColumnToRowBaseColumnContainer> {

        private final IDEContext context;

        private final IDEDPSectionModel model;

        private KeyColumn(IDEContext context, IDEDPSectionModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public Object getValue(ColumnToRowBaseColumnContainer rowObject, int rowIndex) {
            return rowObject.getValue();
        }

        @Override
        public boolean updateRowObject(ColumnToRowBaseColumnContainer rowObject, Object value, int rowIndex) {
            // Only Data values are accepted; the value is stored as given, and this method does no
            // type conversion.
            if (value instanceof Data) {
                rowObject.setValue((Data) value);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public LNCellFormat getCellFormat(ColumnToRowBaseColumnContainer rowObject) {
            // we have to find the keyColumn of the target columns to query the data type information

            UserDefinedDataType keyColumnDataType = ((List<ColumnToRowTargetColumnContainer>) model.getValue(
                    "columnToRowTargetColumnList")).stream()
                    .filter((targetColumn) -> targetColumn.getTargetColumnKey().equals(ColumnToRowTargetColumnContainer.Key.KEY_COLUMN))
                    .map((keyColumn) -> keyColumn.getDataTypeBuilder().getUserDefinedDataType(
                            context.getExternalAccessManager().getNodeResolver())).findAny().get();

            return DataFieldCellFormatFactory.getCellFormat(context, keyColumnDataType);
        }

        @Override
        public Data getColumnLabel(int colIndex) {
            return UIText.DE("Schlüssel");
        }

        @Override
        public LNTableCellType getCellType(ColumnToRowBaseColumnContainer rowObject) {
            // we have to find the keyColumn of the target columns to query the data type information

            UserDefinedDataType keyColumnDataType = ((List<ColumnToRowTargetColumnContainer>) model.getValue(
                    "columnToRowTargetColumnList")).stream()
                    .filter((targetColumn) -> targetColumn.getTargetColumnKey().equals(ColumnToRowTargetColumnContainer.Key.KEY_COLUMN))
                    .map((keyColumn) -> keyColumn.getDataTypeBuilder().getUserDefinedDataType(
                            context.getExternalAccessManager().getNodeResolver())).findAny().get();

            return DataFieldCellFormatFactory.getCellType(context, keyColumnDataType);
        }
    }

    /**
     * {@link Column} implementation to display and edit values in "invert value" column.
     */
    private static class InvertValueColumn implements Column<ColumnToRowBaseColumnContainer> {

        private final IDEContext context;

        private final IDEDPSectionModel model;

        /**
         * Despite its name this is the Bool cell format, cloned per instance and used for rows
         * whose input column is numeric.
         */
        private final LNCellFormat numericCellFormat;

        /**
         * Static, so a single cloned left-aligned format is shared by every instance and used for
         * non-numeric rows.
         */
        private static final LNCellFormat leftCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        private InvertValueColumn(IDEContext context, IDEDPSectionModel model) {
            this.context = context;
            this.model = model;
            numericCellFormat = DataFieldCellFormatFactory.getCellFormat(context, Bool.TYPE).cloneFormat();
        }

        @Override
        public Object getValue(ColumnToRowBaseColumnContainer rowObject, int rowIndex) {
            ColumnMetaData transformerInputMetaData = (ColumnMetaData) model.get(
                    "transformerInputMetaData");

            boolean applicable = transformerInputMetaData.getDataTypeBuilder(rowObject.getColumnName()).getUserDefinedDataType(
                    context.getExternalAccessManager().getNodeResolver()).NIL() instanceof NumericData;

            // Returning null for non-numeric rows leaves the cell blank instead of showing a flag
            // that has no effect there.
            if (applicable) {
                return rowObject.isInvertValue();
            } else {
                return null;
            }
        }

        @Override
        public boolean updateRowObject(ColumnToRowBaseColumnContainer rowObject, Object value, int rowIndex) {
            Bool newValue;

            // Accepts Data (converted to Bool), a Java Boolean, or anything else including null,
            // which becomes FALSE; e.g. Boolean.TRUE gives Bool TRUE and null gives FALSE.
            if (value instanceof Data) {
                newValue = Bool.TYPE.convert((Data) value);
            } else if (value instanceof Boolean) {
                newValue = Bool.valueOf((Boolean) value);
            } else {
                newValue = Bool.FALSE;
            }

            // A NIL conversion result is stored as FALSE, so the stored flag is never NIL after an
            // edit.
            if (newValue.isNIL()) {
                newValue = Bool.FALSE;
            }

            // Returns false when the value does not change, so writing the current value again
            // does not count as an update.
            if (rowObject.isInvertValue().equals(newValue)) {
                return false;
            } else {
                rowObject.setInvertValue(newValue);
                return true;
            }
        }

        @Override
        public LNCellFormat getCellFormat(ColumnToRowBaseColumnContainer rowObject) {
            ColumnMetaData transformerInputMetaData = (ColumnMetaData) model.get(
                    "transformerInputMetaData");

            boolean applicable = transformerInputMetaData.getDataTypeBuilder(rowObject.getColumnName()).getUserDefinedDataType(
                    context.getExternalAccessManager().getNodeResolver()).NIL() instanceof NumericData;

            if (applicable) {
                return numericCellFormat;
            } else {
                return leftCellFormat;
            }
        }

        @Override
        public Data getColumnLabel(int colIndex) {
            return UIText.DE("Wert * -1");
        }

        @Override
        public LNTableCellType getCellType(ColumnToRowBaseColumnContainer rowObject) {
            return LNTableCellType.BOOLEAN_CELL_TYPE;
        }
    }
}
