/*
 * Shows and edits the unit type of an IDEAccountType row, offering every IDEUnitType constant in a
 * list selection editor. Its values have the type that LedgerListEditorModel casts master values
 * to.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEAccountType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEUnitType;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class UnitTypeColumn extends AbstractAccountTypeColumn {

    public UnitTypeColumn() {
        initCellFormat();
    }

    @Override
    public Object getValue(IDEAccountType rowObject, int rowIndex) {
        return rowObject.getUnitType();
    }

    @Override
    public boolean updateRowObject(IDEAccountType rowObject, Object value, int rowIndex) {
        // The value must be an IDEUnitType or null; null leaves the row unchanged, but true is
        // still returned.
        rowObject.setUnitType((IDEUnitType) value);
        return true;
    }

    @Override
    public Data getColumnLabel(int columnIndex) {
        return UIText.DE("Datentyp");
    }


    @Override
    public void initCellFormat() {
        // values() includes ANY, so a row can be set back to the unrestricted unit.
        getCellFormat().setCellEditor(new ListSelectionField(IDEUnitType.values()));
    }
}
