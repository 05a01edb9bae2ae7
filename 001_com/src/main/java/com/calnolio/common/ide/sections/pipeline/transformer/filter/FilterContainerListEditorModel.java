/*
 * Backs the list editor of filter rows, with one FilterContainer per row. The five columns are
 * column, data type, operator, value and the second value labelled "Bis". Each column reads the
 * input column metadata fresh from the section model under "transformerInputMetaData", so a
 * changed input is seen on the next render without caching. Data types are resolved through the
 * context's node resolver whenever a row is created, its column is changed or its operator format
 * is chosen. The row list itself lives in the section model under
 * "filterTransformerFilterContainerList", which ValueColumn also reads to pick its header.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.filter;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.transformer.filter.FilterContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.filter.FilterDataRowsTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.filter.Operator;
import com.calnolio.common.ide.nodes.util.PlaceholderCapableDataProperty;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.PlaceholderCapableDataCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.AbstractDataTypeColumn;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

public class FilterContainerListEditorModel extends AbstractIDEListEditorModel<FilterContainer> {

    /**
     * This is the same format instance passed to MasterColumn, so an empty row and a filled row
     * show the same column picker.
     */
    private final LNCellFormat masterCellFormat;

    public FilterContainerListEditorModel(final IDEContext context, final IDEDPSectionModel dpModel, final LNCellFormat masterCellFormat) {
        // Column order matters: getColumnCount hides the last column by subtracting one, which
        // only works while AdditionalParamColumn stays last.
        super(context, dpModel, "filterTransformerFilterContainerList", 0,
                new MasterColumn(context, dpModel, masterCellFormat),
                new DataTypeColumn(context, dpModel),
                new OperatorColumn(context, dpModel),
                new ValueColumn(context, dpModel),
                new AdditionalParamColumn(context));
        this.masterCellFormat = masterCellFormat;
    }

    @Override
    public int getColumnCount() {
        // If five columns are declared and every row uses a unary operator, the count drops to
        // four and the "Bis" column disappears. An empty list also yields four.
        final int columnCount = super.getColumnCount();
        // the last column ("Bis") is only shown if at least one row uses a non-unary operator
        for (final FilterContainer container : getList()) {
            if (Operator.isNonUnaryOperator(container.getOperator())) {
                return columnCount;
            }
        }
        return columnCount - 1;
    }

    @Override
    public boolean isMasterColumnValueInsertable(final Object v) {
        return v instanceof Identifier;
    }

    @Override
    protected FilterContainer createNewRowObject(final int rowIndex, final Object v) {
        // The identifier's user-defined data type is resolved now and stored with the column name
        // in the new container. The container is bound to the node currently shown, which must be
        // a FilterDataRowsTransformerNode for the cast to succeed.
        final ColumnMetaData inputMetaData = (ColumnMetaData) getDPSectionModel().get("transformerInputMetaData");
        final Identifier columnIdentifier = (Identifier) v;
        final UserDefinedDataType dataType = inputMetaData.getDataTypeBuilder(columnIdentifier).getUserDefinedDataType(getIDEContext().getExternalAccessManager().getNodeResolver());
        return new FilterContainer((FilterDataRowsTransformerNode) getDPSectionModel().getCurrentNode(),
                inputMetaData.getColumnName(columnIdentifier), dataType);
    }

    @Override
    protected FilterContainer createCopy(final FilterContainer from) {
        return new FilterContainer(from, getIDEContext().getExternalAccessManager().getNodeResolver());
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return masterCellFormat;
    }

    /**
     * Shows and edits which input column a row filters. The row stores a column name, and this
     * column translates between that name and the identifier the picker works with.
     */
    private static class MasterColumn implements Column<FilterContainer> {
        private final IDEContext context;
        private final LNCellFormat cellFormat;
        private final IDEDPSectionModel dpSectionModel;

        private MasterColumn(final IDEContext context, final IDEDPSectionModel dpSectionModel, final LNCellFormat cellFormat) {
            this.context = context;
            this.cellFormat = cellFormat;
            this.dpSectionModel = dpSectionModel;
        }

        @Override
        public Object getValue(final FilterContainer filterContainer, final int rowIndex) {
            // The stored name is mapped back to an identifier through the current metadata, so the
            // displayed value follows the input's identifiers.
            return getInputMetaData().getColumnIdentifier(filterContainer.getColumnName());
        }

        @Override
        public boolean updateRowObject(final FilterContainer filterContainer, final Object value, final int rowIndex) {
            final Identifier columnIdentifier = (Identifier) value;
            final ColumnMetaData inputMetaData = getInputMetaData();
            // An identifier missing from the current metadata is rejected with false and the row
            // is left as it was. Otherwise the name and the resolved data type are replaced
            // together in one updateAll call.
            if (inputMetaData.containsColumn(columnIdentifier)) {
                filterContainer.updateAll(inputMetaData.getColumnName(columnIdentifier),
                        inputMetaData.getDataTypeBuilder(columnIdentifier).getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver()));
                return true;
            }
            return false;
        }

        @Override
        public LNCellFormat getCellFormat(final FilterContainer filterContainer) {
            return cellFormat;
        }

        @Override
        public Data getColumnLabel(final int rowIndex) {
            return UIText.DE("Spalte");
        }

        @Override
        public LNTableCellType getCellType(final FilterContainer column) {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }

        private ColumnMetaData getInputMetaData() {
            return (ColumnMetaData) dpSectionModel.get("transformerInputMetaData");
        }
    }

    /**
     * Shows the data type of the row's column, taken from the input metadata rather than from the
     * container.
     */
    private static class DataTypeColumn extends AbstractDataTypeColumn<FilterContainer> {
        private final IDEDPSectionModel dpSectionModel;

        private DataTypeColumn(final IDEContext context, final IDEDPSectionModel dpSectionModel) {
            super(context);
            this.dpSectionModel = dpSectionModel;
        }

        @Override
        public Object getValue(final FilterContainer filterContainer, final int rowIndex) {
            final ColumnMetaData metaData = (ColumnMetaData) dpSectionModel.get("transformerInputMetaData");
            // The value returned is the data type builder itself, not a resolved
            // UserDefinedDataType.
            return metaData.getDataTypeBuilder(filterContainer.getColumnName());
        }

        @Override
        public LNTableCellType getCellType(final FilterContainer column) {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }
    }

    /**
     * Edits the row's operator, with a drop-down limited to operators that fit the column's data
     * type.
     */
    private static class OperatorColumn implements Column<FilterContainer> {
        private final IDEContext context;
        private final IDEDPSectionModel dpSectionModel;

        private OperatorColumn(final IDEContext context, final IDEDPSectionModel dpSectionModel) {
            this.context = context;
            this.dpSectionModel = dpSectionModel;
        }

        @Override
        public Object getValue(final FilterContainer filterContainer, final int rowIndex) {
            return filterContainer.getOperator();
        }

        @Override
        public boolean updateRowObject(final FilterContainer filterContainer, final Object value, final int rowIndex) {
            // Only a different Operator is applied. Re-selecting the current one returns false, so
            // no change is reported, and non-Operator values are ignored.
            if (value instanceof Operator && filterContainer.getOperator() != value) {
                filterContainer.setOperator((Operator) value, context.getExternalAccessManager().getNodeResolver());
                return true;
            }
            return false;
        }

        @Override
        public LNCellFormat getCellFormat(final FilterContainer filterContainer) {
            // The operator choices depend on the column's resolved type; see
            // FilterCellFormats.forType.
            final ColumnMetaData inputMetaData = (ColumnMetaData) dpSectionModel.get("transformerInputMetaData");
            final Name columnName = filterContainer.getColumnName();
            if (inputMetaData.containsColumn(columnName)) {
                return FilterCellFormats.forType(inputMetaData.getDataTypeBuilder(columnName).getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver()));
            } else {
                // When the row's column is gone from the input, a fresh left-aligned format is
                // returned, and no operator editor is set on it here.
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            }
        }

        @Override
        public Data getColumnLabel(final int rowIndex) {
            return UIText.DE("Operator");
        }

        @Override
        public LNTableCellType getCellType(final FilterContainer column) {
            // The cell type comes from the row's operator rather than being fixed like in the
            // other columns.
            return column.getOperator().getCellType();
        }
    }

    /**
     * Edits the first comparison value. This column instance owns a single format that every row
     * shares.
     */
    private static class ValueColumn implements Column<FilterContainer> {
        private final IDEContext context;
        private final IDEDPSectionModel dpSectionModel;
        private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        private ValueColumn(final IDEContext context, final IDEDPSectionModel dpSectionModel) {
            this.context = context;
            this.dpSectionModel = dpSectionModel;
            // The editor and the content formatter both handle placeholder-capable data. The
            // formatter receives the node resolver so it can render those values.
            cellFormat.setCellEditor(new PlaceholderCapableDataCellEditor(context));
            cellFormat.setCellContentFormatter(new PlaceholderCapableDataCellEditor.CellContentFormatter(context.getExternalAccessManager().getNodeResolver()));
        }

        @Override
        public Object getValue(final FilterContainer filterContainer, final int rowIndex) {
            return filterContainer.getValue();
        }

        @Override
        public boolean updateRowObject(final FilterContainer filterContainer, final Object value, final int rowIndex) {
            // The property from the editor is handed to setValue first and only then killed with
            // the context. Values of any other type are ignored and return false.
            if (value instanceof PlaceholderCapableDataProperty) {
                final PlaceholderCapableDataProperty placeholderCapableDataProperty = (PlaceholderCapableDataProperty) value;
                filterContainer.setValue(placeholderCapableDataProperty, context.getExternalAccessManager().getNodeResolver());
                placeholderCapableDataProperty.kill(context);
                return true;
            }
            return false;
        }

        @Override
        public LNCellFormat getCellFormat(final FilterContainer filterContainer) {
            return cellFormat;
        }

        @Override
        public Data getColumnLabel(final int rowIndex) {
            // The header depends on the operators in use. For example, one unary row plus one
            // non-unary row gives "Wert/Von", only non-unary rows give "Von", and only unary rows
            // or an empty list give "Wert".
            final List list = (List) dpSectionModel.get("filterTransformerFilterContainerList");
            boolean hasUnary = false;
            boolean hasNonUnary = false;
            for (final Object o : list) {
                final FilterContainer container = (FilterContainer) o;
                if (Operator.isNonUnaryOperator(container.getOperator())) {
                    hasNonUnary = true;
                } else {
                    hasUnary = true;
                }
            }
            if (hasUnary && hasNonUnary) {
                return UIText.DE("Wert/Von");
            }
            if (hasNonUnary) {
                return UIText.DE("Von");
            }
            return UIText.DE("Wert");
        }

        @Override
        public LNTableCellType getCellType(final FilterContainer column) {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }
    }

    /**
     * Edits the second bound, which only non-unary operators use.
     */
    private static class AdditionalParamColumn implements Column<FilterContainer> {
        private final IDEContext context;
        private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        private AdditionalParamColumn(final IDEContext context) {
            this.context = context;
            cellFormat.setCellEditor(new PlaceholderCapableDataCellEditor(context));
            cellFormat.setCellContentFormatter(new PlaceholderCapableDataCellEditor.CellContentFormatter(context.getExternalAccessManager().getNodeResolver()));
        }

        @Override
        public Object getValue(final FilterContainer filterContainer, final int rowIndex) {
            return filterContainer.getAdditionalParam();
        }

        @Override
        public boolean updateRowObject(final FilterContainer filterContainer, final Object value, final int rowIndex) {
            // The check is per row: while another row's non-unary operator keeps this column
            // visible, a unary row still refuses a value here and returns false.
            if (value instanceof PlaceholderCapableDataProperty && Operator.isNonUnaryOperator(filterContainer.getOperator())) {
                final PlaceholderCapableDataProperty placeholderCapableDataProperty = (PlaceholderCapableDataProperty) value;
                filterContainer.setAdditionalParam(placeholderCapableDataProperty, context.getExternalAccessManager().getNodeResolver());
                placeholderCapableDataProperty.kill(context);
                return true;
            }
            return false;
        }

        @Override
        public LNCellFormat getCellFormat(final FilterContainer filterContainer) {
            return cellFormat;
        }

        @Override
        public Data getColumnLabel(final int rowIndex) {
            return UIText.DE("Bis");
        }

        @Override
        public LNTableCellType getCellType(final FilterContainer column) {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }
    }
}
