/*
 * Lists the three ledger kinds offered in the cell editor of the base-constraint list in
 * LedgerFIDropDownCategoryDetail. Each constant has a German UI label and its own coloured bullet
 * symbol, blue, green or yellow, and supplies text, row format and icon as a FormatableNode.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger;

import com.calnolio.lisa.widgets.treetable.FormatableNode;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public enum LedgerBaseConstraintElement implements FormatableNode {

    GeneralLedger(UIText.DE("Hauptbuch"), Symbol.BULLET_BLUE_16),
    SubLedger(UIText.DE("Nebenbücher"), Symbol.BULLET_GREEN_16),
    StatisticLedger(UIText.DE("Statistikbücher"), Symbol.BULLET_YELLOW_16);

    private UIText label;
    private Symbol symbol;

    LedgerBaseConstraintElement(@NotNull UIText label, Symbol symbol) {
        this.label = label;
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        // The display text is produced from the label on every call, not stored.
        return DisplayDataFormatContextManager.toDisplayString(label);
    }

    @Override
    public int getRowFormatID() {
        // All three constants share the black content row format; only the bullet symbol tells
        // them apart.
        return RowFormat.FORMAT_CONTENT_BLACK.getRowFormatID();
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return symbol;
    }
}
