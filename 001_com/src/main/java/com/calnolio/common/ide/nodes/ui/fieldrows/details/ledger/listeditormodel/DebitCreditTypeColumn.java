/*
 * Shows and edits the debit/credit part of an IDEAccountType row, offering every
 * IDEDebitCreditType constant, ANY included, in a list selection editor placed on the column's own
 * cell format.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEAccountType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEDebitCreditType;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class DebitCreditTypeColumn extends AbstractAccountTypeColumn {

    public DebitCreditTypeColumn() {
        // Puts the list selection editor into this column's own format; without this call the
        // cells keep the plain cloned format.
        initCellFormat();
    }

    @Override
    public Object getValue(IDEAccountType rowObject, int rowIndex) {
        return rowObject.getDebitCredit();
    }

    @Override
    public boolean updateRowObject(IDEAccountType rowObject, Object value, int rowIndex) {
        // The value must be an IDEDebitCreditType or null, otherwise a ClassCastException is
        // thrown. A null value is dropped by the setter, yet true is still returned.
        rowObject.setDebitCredit((IDEDebitCreditType) value);
        return true;
    }

    @Override
    public Data getColumnLabel(int columnIndex) {
        return UIText.DE("Soll/Haben");
    }


    @Override
    public void initCellFormat() {
        getCellFormat().setCellEditor(new ListSelectionField(IDEDebitCreditType.values()));
    }

    @Override
    public LNTableCellType getCellType(IDEAccountType rowObject) {
        return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }
}
