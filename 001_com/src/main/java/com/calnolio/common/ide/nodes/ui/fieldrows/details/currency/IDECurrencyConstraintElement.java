/*
 * Lists the four currency levels offered in the level combo box. Each has a German UI label and
 * the same blue folder symbol. As a FormatableNode, each constant supplies the display text, row
 * format and icon used when it is rendered.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.currency;

import com.calnolio.lisa.widgets.treetable.FormatableNode;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public enum IDECurrencyConstraintElement implements FormatableNode {

    /**
     * The declaration order of these constants is the order the combo box shows, and the case
     * order in the choose-elements switch follows it.
     */
    Workspace(UIText.DE("Arbeitsbereich"), Symbol.FOLDER_BLUE_16),
    TransactionCurrency(UIText.DE("Transaktionswährung"), Symbol.FOLDER_BLUE_16),
    DisplayCurrency(UIText.DE("Anzeigewährung"), Symbol.FOLDER_BLUE_16),
    CurrencyConversion(UIText.DE("Wechselkurstabellen"), Symbol.FOLDER_BLUE_16);

    private UIText label;
    private Symbol symbol;

    IDECurrencyConstraintElement(@NotNull UIText label, Symbol symbol) {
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
        // Every constant uses the same black content row format.
        return RowFormat.FORMAT_CONTENT_BLACK.getRowFormatID();
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return symbol;
    }
}
