/*
 * Table model for choosing, for each input parameter of one task, whether to pass a value and
 * which value. Rows come straight from the task's input parameter list as an unmodifiable view,
 * and none can be inserted, removed or moved. The chosen values live in a Map<String, Data> stored
 * in panelModel under propertyName and keyed by parameter name. A parameter counts as switched on
 * exactly when its name is a key in that map. Column 0 shows the name, column 1 a checkbox for
 * that presence, and column 2 either the mapped value or, if absent, the parameter's default shown
 * without an editor. Edits change the map in place and then fire a panel property change and a
 * model change.
 */
package com.calnolio.common.dom.script.sections.tasks;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class TaskParameterSelectionListEditorModel extends AbstractListEditorModel<TaskParameter> {

    /**
     * Source of the rows, read anew from its parameter handler on every getList call.
     */
    private final TaskableElement taskElement;
    private final UIContext uiContext;
    /**
     * panelModel together with propertyName locates the map of chosen values.
     */
    private final PanelModel panelModel;
    private final String propertyName;

    public TaskParameterSelectionListEditorModel(final TaskableElement taskElement, final UIContext uiContext,
            final PanelModel panelModel, final String propertyName) {
        super(0, 3, LNTableCellType.NO_COPY_PASTE_SUPPORTED);
        this.taskElement = taskElement;
        this.panelModel = panelModel;
        this.uiContext = uiContext;
        this.propertyName = propertyName;
    }

    @Override
    protected List<TaskParameter> getList() {
        // Wrapping the list keeps the superclass from changing the task's own parameter list
        // through this model.
        return Collections.unmodifiableList(taskElement.getTaskParameterHandler().getInputParameter());
    }

    @Override
    public boolean isRowRemovable(final int row) {
        return false;
    }

    @Override
    public boolean isRowMovable(final int row, final ListEditorModel.MoveDirection direction) {
        return false;
    }

    @Override
    public boolean isMasterColumnValueInsertable(final Object value) {
        return false;
    }

    @Override
    public void insertRow(final int row, final Object value) {
        // Never reached through normal editing, because isMasterColumnValueInsertable always
        // refuses.
        throw new UnsupportedOperationException("list has fixed size!");
    }

    @Override
    public Object getValue(final int row, final int column) {
        // Requires panelModel to hold a map under propertyName, since every column case but 0
        // calls containsKey on it.
        final Map<String, Data> switchMap = getValues();

        final TaskParameter taskParameter = getList().get(row);
        switch (column) {
            case 0:
                return taskParameter.getName();
            case 1:
                // The checkbox reflects presence of the key only, so an entry whose value is null
                // still shows as ticked.
                return switchMap.containsKey(taskParameter.getName());
            case 2:
                // For example, with the map {"limit" -> 5}, the "limit" row shows 5, while a
                // "mode" row not in the map shows its own default value.
                if (switchMap.containsKey(taskParameter.getName())) {
                    final DataTypeBuilder dataTypeBuilder = taskParameter.getDataTypeBuilder();
                    return dataTypeBuilder == null ? null
                            : DataTypeCellFormatFactory.getDisplayableObjectForDataType(dataTypeBuilder.getDataType(),
                                    DataUtil.getJavaObject(switchMap.get(taskParameter.getName())));
                }
                else {
                    final DataTypeBuilder dataTypeBuilder = taskParameter.getDataTypeBuilder();
                    return dataTypeBuilder == null ? null
                            : DataTypeCellFormatFactory.getDisplayableObjectForDataType(dataTypeBuilder.getDataType(),
                                    DataUtil.getJavaObject(taskParameter.getDefaultValue()));
                }
            default:
                throw new IllegalArgumentException("invalid column index: " + column + "!");
        }
    }

    @Override
    public void setValue(final int row, final int col, final Object value) {
        final Map<String, Data> switchMap = getValues();

        final TaskParameter taskParameter = getList().get(row);
        if (col == 1) {
            // Ticking adds the parameter with its default value as the starting value. Unticking,
            // or a null value, removes it. For example, ticking "limit" with default 10 adds
            // "limit" -> 10.
            if (Util.equals(value, true)) {
                switchMap.put(taskParameter.getName(), taskParameter.getDefaultValue());
            }
            else if (value == null || Util.equals(value, false)) {
                switchMap.remove(taskParameter.getName());
            }
            // Fired for any edit of column 1, even if the value was neither true, false nor null
            // and the map was left as it was.
            panelModel.firePropertyChange(propertyName);
        }
        else if (col == 2) {
            // Editing the value of an unticked parameter puts its key into the map, which also
            // ticks it. Without a data type the edit is dropped and no property change is fired.
            final DataTypeBuilder dataTypeBuilder = taskParameter.getDataTypeBuilder();
            if (dataTypeBuilder != null) {
                switchMap.put(taskParameter.getName(),
                        DataUtil.convertValue(dataTypeBuilder.getDataType(), DataTypeCellFormatFactory
                                .getJavaObjectFromCell(dataTypeBuilder.getDataType(), value)));
                panelModel.firePropertyChange(propertyName);
            }
        }
        // Runs for every column, including the read-only name column.
        fireModelChanged();
    }

    @Override
    public LNCellFormat getCellFormat(int row, int col) {
        final Map<String, Data> switchMap = getValues();

        final TaskParameter taskParameter = getList().get(row);
        switch (col) {
            case 0:
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            case 1:
                return LNCellFormatFactory.FORMAT_CHECKBOX_CENTER.cloneFormat();
            case 2:
                // A ticked parameter is formatted from the Data actually stored in the map, with
                // the flag true only if column 2 is the master column.
                if (switchMap.containsKey(taskParameter.getName())) {
                    return DataTypeCellFormatFactory
                            .getCellFormatForData(uiContext, switchMap.get(taskParameter.getName()),
                                    getMasterColumnIndex() == col)
                            .cloneFormat();
                }
                else {
                    final DataTypeBuilder dataTypeBuilder = taskParameter.getDataTypeBuilder();
                    if (dataTypeBuilder == null) {
                        return null;
                    }
                    final LNCellFormat format =
                            DataTypeCellFormatFactory.getCellFormatForDataType(uiContext, dataTypeBuilder.getDataType(),
                                    getMasterColumnIndex() == col)
                            .cloneFormat();
                    // An unticked parameter shows its default under the type's format, but with
                    // the editor removed so it stays read-only until ticked.
                    format.setCellEditor(null);
                    return format;
                }
        }
        // Reached for any column index other than 0, 1 and 2.
        return null;
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    }

    @Override
    public int getColumnLabelCellSpanning(int row, int column) {
        // Label index 1 spans two cells, so with three columns the value label covers both the
        // checkbox column and the value column.
        if (row == 1) {
            return 2;
        }
        return super.getColumnLabelCellSpanning(row, column);
    }

    @NotNull
    @Override
    public Data getColumnLabel(int row, int column) {
        switch (row) {
            case 0:
                return DE("Parameter");
            case 1:
                return DE("Wert");
            default:
                throw new IllegalArgumentException("invalid column index: " + row + "!");
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Data> getValues() {
        // setValue changes the map returned here and then fires the property change on panelModel
        // itself.
        return (Map<String, Data>) panelModel.get(propertyName);
    }
}
