/*
 * Table model for editing a task's parameter definitions in three columns: name, data type and
 * default value. The superclass holds the panel model and property that supply the list. Each
 * inner Column reads and writes the TaskParameter at the given row index. New rows come only
 * through the master column as a name: a non-String value or a name already in the list is
 * refused, and otherwise a parameter with just that name is inserted. The default-value column
 * depends on the parameter's data type. Without one it shows null and refuses edits. With one,
 * values are converted between the stored Data and the cell through DataTypeCellFormatFactory.
 */
package com.calnolio.common.dom.script.sections.tasks;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DataTypeTreeSelectionField;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;

public class TaskParameterListEditorModel extends AbstractColumnBasedPanelModelListEditorModel<TaskParameter> {

    /**
     * The order of this list is the column order: name, data type, default value.
     */
    private final List<Column> columns = new ArrayList<>();
    /**
     * Used by the data-type editor and by the type-specific formats of the default-value column.
     */
    private final DOMUIContext context;

    public TaskParameterListEditorModel(final DOMUIContext context, final PanelModel rowOwner,
            final String propertyName) {
        super(rowOwner, 0, 3, LNTableCellType.STRING_CELL_TYPE, propertyName);
        this.context = context;
        // The columns are added once here, and getColumnList hands back this same list.
        columns.add(new NameColumn());
        columns.add(new DataTypeColumn());
        columns.add(new DefaultValueColumn());
    }

    @Override
    public boolean isMasterColumnValueInsertable(final Object value) {
        // Only String names can start a new row.
        if (!(value instanceof String)) {
            return false;
        }
        // Scans every existing parameter with Util.equals. For example, if a parameter "count"
        // exists, inserting "count" again returns false.
        for (final TaskParameter taskParameter : getList()) {
            if (Util.equals(taskParameter.getName(), value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void insertRow(final int row, final Object value) {
        // Relies on the caller having passed a value accepted by isMasterColumnValueInsertable,
        // because of the String cast. The new parameter has no data type yet, so its default value
        // cannot be edited until a type is set.
        getList().add(row, new TaskParameter((String) value));
        fireModelChanged();
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return DataTypeCellFormatFactory.STRING_FORMAT_LEFT.cloneFormat();
    }

    @Override
    protected List<Column> getColumnList() {
        return columns;
    }

    private class NameColumn implements Column {

        @Override
        public Data getColumnLabel() {
            return DE("Name");
        }

        @Override
        public LNCellFormat getCellFormat(int rowIndex, boolean isCellFocused) {
            return DataTypeCellFormatFactory.STRING_FORMAT_LEFT;
        }

        @Override
        public LNTableCellType getCellType(int rowIndex) {
            return LNTableCellType.STRING_CELL_TYPE;
        }

        @Override
        public Object getValue(int row) {
            return getList().get(row).getName();
        }

        @Override
        public boolean setValue(int row, Object value) {
            final TaskParameter taskParameter = getList().get(row);
            // Reports true only when the name actually differs, so re-entering the same name
            // counts as no change.
            if (!Util.equals(taskParameter.getName(), value)) {
                taskParameter.setName((String) value);
                return true;
            }
            return false;
        }
    }

    private class DataTypeColumn implements Column {

        private final LNCellFormat format;

        /**
         * The format and its editor are built once per column instance, rooted at the DOM root
         * that is current at construction, and shared by all rows.
         */
        private DataTypeColumn() {
            format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            format.setCellEditor(DataTypeTreeSelectionField.createDefault(
                    context.getCurrentDOMSection().getCurrentDOMRoot(), context));
        }

        @Override
        public Data getColumnLabel() {
            return DE("Datentyp");
        }

        @Override
        public LNCellFormat getCellFormat(int rowIndex, boolean isCellFocused) {
            return format;
        }

        @Override
        public LNTableCellType getCellType(final int rowIndex) {
            return LNTableCellType.DATA_TYPE_BUILDER_CELL_TYPE;
        }

        @Override
        public Object getValue(int row) {
            return getList().get(row).getDataTypeBuilder();
        }

        @Override
        public boolean setValue(int row, Object value) {
            final TaskParameter parameter = getList().get(row);
            // Always reports a change. The existing default value is not touched here.
            parameter.setDataTypeBuilder((DataTypeBuilder) value);
            return true;
        }
    }

    private class DefaultValueColumn implements Column {
        @Override
        public Data getColumnLabel() {
            return DE("Vorgabewert");
        }

        @Override
        public Object getValue(int row) {
            final TaskParameter taskParameter = getList().get(row);
            final DataTypeBuilder dataTypeBuilder = taskParameter.getDataTypeBuilder();
            // Without a data type there is nothing to format the default against, so the cell is
            // empty.
            if (dataTypeBuilder == null) {
                return null;
            }
            // Stored Data is turned into a plain Java object and then into the displayable form
            // for the parameter's type.
            return DataTypeCellFormatFactory.getDisplayableObjectForDataType(dataTypeBuilder.getDataType(),
                    DataUtil.getJavaObject(taskParameter.getDefaultValue()));
        }

        @Override
        public boolean setValue(int row, Object value) {
            final TaskParameter taskParameter = getList().get(row);
            final DataTypeBuilder dataTypeBuilder = taskParameter.getDataTypeBuilder();
            // Edits are refused until a data type has been chosen.
            if (dataTypeBuilder == null) {
                return false;
            }
            final UserDefinedDataType dataType = dataTypeBuilder.getDataType();
            // The reverse of getValue: the cell value is turned into a Java object for the type,
            // and then converted back into Data for storage.
            taskParameter.setDefaultValue(
                    DataUtil.convertValue(dataType, DataTypeCellFormatFactory.getJavaObjectFromCell(dataType, value)));
            return true;
        }

        @Override
        public LNCellFormat getCellFormat(int row, boolean isCellFocused) {
            final TaskParameter taskParameter = getList().get(row);
            final DataTypeBuilder dataTypeBuilder = taskParameter.getDataTypeBuilder();
            if (dataTypeBuilder == null) {
                // Without a data type the cell gets a fresh copy of the plain traversable format.
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            }
            return DataTypeCellFormatFactory.getCellFormatForDataType(context, dataTypeBuilder.getDataType(),
                    isCellFocused);
        }

        @Override
        public LNTableCellType getCellType(int row) {
            final TaskParameter taskParameter = getList().get(row);
            final DataTypeBuilder dataTypeBuilder = taskParameter.getDataTypeBuilder();
            if (dataTypeBuilder == null) {
                // Without a data type there is no cell type either.
                return null;
            }
            return DataTypeCellFormatFactory.getCellTypeFromDataType(dataTypeBuilder.getDataType());
        }

    }
}
