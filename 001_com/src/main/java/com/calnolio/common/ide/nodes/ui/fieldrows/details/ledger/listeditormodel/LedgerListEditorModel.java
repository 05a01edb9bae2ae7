/*
 * List editor model for IDEAccountType rows. It builds new rows from the value entered in the
 * master column and makes copies with the copy constructor. It also exposes the master column's
 * format for the empty row.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEAccountType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEUnitType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

public class LedgerListEditorModel extends AbstractIDEListEditorModel<IDEAccountType> {

    private final Column<IDEAccountType> masterColumn;

    public LedgerListEditorModel(IDEContext context, IDEDPSectionModel parentSection, String headerText,
                                 int masterColumnId, List<Column<IDEAccountType>> columns) {
        super(context, parentSection, headerText, 0, columns);
        // masterColumnId is an index into columns; an index outside the list throws
        // IndexOutOfBoundsException.
        masterColumn = columns.get(masterColumnId);

    }

    @Override
    protected IDEAccountType createNewRowObject(int columnId, Object masterValueForNewRow) {
        // The master value must be an IDEUnitType or null, otherwise a ClassCastException is
        // thrown. Value type and debit/credit start as ANY.
        return new IDEAccountType((IDEUnitType) masterValueForNewRow);
    }

    @Override
    protected IDEAccountType createCopy(IDEAccountType ideAccountType) {
        // The copy shares no mutable state with the original, because its fields hold only enum
        // constants.
        return new IDEAccountType(ideAccountType);
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        // A null row is passed. The account type columns ignore the row when returning their
        // format, so this returns the column's single format.
        return masterColumn.getCellFormat(null);
    }
}
