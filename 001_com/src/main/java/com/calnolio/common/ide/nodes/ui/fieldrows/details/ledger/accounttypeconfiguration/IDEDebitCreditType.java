/*
 * Lists the debit/credit choices of an account type, each carrying a German display text.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum IDEDebitCreditType
{
    ANY(UIText.DE("Beliebig")),
    DEBIT(UIText.DE("Soll")),
    CREDIT(UIText.DE("Haben"));

    private UIText displayText;

    IDEDebitCreditType(@NotNull UIText displayText)
    {
        this.displayText = displayText;
    }

    @Override
    public String toString()
    {
        // Returns the display text, not the constant name; IDEAccountType persists name(), so the
        // two are independent.
        return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
    }
}
