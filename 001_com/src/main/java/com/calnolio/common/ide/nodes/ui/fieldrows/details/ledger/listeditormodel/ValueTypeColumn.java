/*
 * Shows and edits the value type of an IDEAccountType row, offering every IDEValueType constant in
 * a list selection editor placed on the column's own format.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEAccountType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEValueType;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class ValueTypeColumn extends AbstractAccountTypeColumn {

    public ValueTypeColumn() {
        initCellFormat();
    }

    @Override
    public Object getValue(IDEAccountType rowObject, int rowIndex) {
        return rowObject.getValueType();
    }

    @Override
    public boolean updateRowObject(IDEAccountType rowObject, Object value, int rowIndex) {
        // The value must be an IDEValueType or null, otherwise a ClassCastException is thrown.
        // Null leaves the row unchanged, yet true is still returned.
        rowObject.setValueType((IDEValueType) value);
        return true;
    }

    @Override
    public Data getColumnLabel(int columnIndex) {
        return UIText.DE("Periodentyp");
    }


    @Override
    public void initCellFormat() {
        // values() includes ANY, which is also the value type that new rows start with.
        getCellFormat().setCellEditor(new ListSelectionField(IDEValueType.values()));
    }
}
