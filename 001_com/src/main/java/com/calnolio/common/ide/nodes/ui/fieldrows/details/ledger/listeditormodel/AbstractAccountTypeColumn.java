/*
 * Base class for the account type columns. Each column instance owns one cell format, which it
 * returns for every row, and each column reports its cells as not supporting copy/paste.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEAccountType;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

abstract class AbstractAccountTypeColumn implements Column<IDEAccountType> {

    /**
     * The field is set before any subclass constructor body runs, so subclasses can call
     * initCellFormat there and reach a non-null format.
     */
    private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    public abstract void initCellFormat();

    @Override
    public LNTableCellType getCellType(IDEAccountType rowObject) {
        return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }

    @Override
    public LNCellFormat getCellFormat(IDEAccountType rowObject) {
        // The row is ignored, so a null row gets the same format; LedgerListEditorModel relies on
        // this for the empty row.
        return cellFormat;
    }

    public LNCellFormat getCellFormat() {
        return cellFormat;
    }
}
