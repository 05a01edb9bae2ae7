/*
 * Shows and edits the value of a system variable setting, typed by that setting's variable type.
 * The cell format and cell type come from DataFieldCellFormatFactory for the type's data type, so
 * each row can use a different editor. Variables listed in
 * VariableNameColumn.VARIABLES_WITH_BORDER get the same black border here as on their name cell,
 * keeping both columns of that row aligned.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemSetting;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemVariableSetting;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

/**
 * The column for showing and setting the value of the {@link SystemVariableSetting}.
 */
public class VariableValueColumn implements Column<SystemSetting<SystemVariableSetting, SystemVariableType, Data>> {
    /**
     * Used only to build the cell format for each row's data type.
     */
    private final IDEContext ideContext;

    public VariableValueColumn(IDEContext ideContext) {
        this.ideContext = ideContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue(SystemSetting<SystemVariableSetting, SystemVariableType, Data> sys, int row) {
        return sys.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean updateRowObject(SystemSetting<SystemVariableSetting, SystemVariableType, Data> sys,
                                   Object value,
                                   int row) {
        // Compared before setting so the result reports a real change; the value is stored even
        // when equal, and a non-Data value fails the cast below.
        boolean propertyChanged = !sys.getValue().equals(value);
        sys.setValue((Data) value);
        return propertyChanged;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LNCellFormat getCellFormat(SystemSetting<SystemVariableSetting, SystemVariableType, Data> sys) {
        // The format depends on each row's variable type, so it is fetched per call rather than
        // cached like in the name column.
        LNCellFormat cellFormat = DataFieldCellFormatFactory.getCellFormat(
                ideContext,
                sys.getType().getDataType()
        );
        // add a border if the associated name column has one.
        if (VariableNameColumn.VARIABLES_WITH_BORDER.contains(sys.getType())) {
            // Copies first so the border is set on a new format instead of on the object the
            // factory returned.
            cellFormat = cellFormat.cloneFormat();
            cellFormat.setBorderStyle(1, LNCellBorderStyle.BLACK);
        }
        return cellFormat;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Data getColumnLabel(int col) {
        return UIText.DE("Wert");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LNTableCellType getCellType(SystemSetting<SystemVariableSetting, SystemVariableType, Data> sys) {
        // Uses the same data type as getCellFormat, so cell type and format stay consistent for a
        // row.
        return DataFieldCellFormatFactory.getCellType(
                sys.getType().getDataType()
        );
    }
}
