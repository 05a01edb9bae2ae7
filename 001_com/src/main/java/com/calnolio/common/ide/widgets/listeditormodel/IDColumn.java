/*
 * Provides a list editor column that shows and edits the optional Int32 module ID of a system
 * module setting. It uses the Int32 data field format but reports the generic integer cell type.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemModuleSetting;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;

/**
 * Column to set an optional IMDB module ID
 */
public class IDColumn implements Column<SystemModuleSetting> {

    private final LNCellFormat idCellFormat;

    public IDColumn(IDEContext context) {
        idCellFormat = DataFieldCellFormatFactory.getCellFormat(context, Int32.TYPE);
    }

    @Override
    public Object getValue(SystemModuleSetting rowObject, int cpos) {
        return rowObject.getImdbModuleID();
    }

    @Override
    public boolean updateRowObject(SystemModuleSetting rowObject, Object value, int cpos) {
        // Integer and Int32 values are stored, and null stores Int32.NIL to clear the ID. Each of
        // these reports a change even if the value is unchanged.
        if (value instanceof Integer) {
            rowObject.setImdbModuleID(Int32.valueOf((Integer) value));
            return true;
        } else if (value instanceof Int32) {
            rowObject.setImdbModuleID((Int32) value);
            return true;
        } else if (value == null) {
            rowObject.setImdbModuleID(Int32.NIL);
            return true;
        }

        // Any other value class is rejected with IllegalArgumentException rather than ignored.
        throw new IllegalArgumentException("Unsupported value class " + value.getClass().getName());
    }

    @Override
    public LNCellFormat getCellFormat(SystemModuleSetting rowObject) {
        return idCellFormat;
    }

    @Override
    public Data getColumnLabel(int cpos) {
        return UIText.DE("ID");
    }

    @Override
    public LNTableCellType getCellType(SystemModuleSetting rowObject) {
        return LNTableCellType.INTEGER_CELL_TYPE;
    }
}
