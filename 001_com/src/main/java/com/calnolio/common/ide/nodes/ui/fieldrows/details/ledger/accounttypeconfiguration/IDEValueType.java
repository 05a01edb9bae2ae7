/*
 * Lists the value type choices of an account type, each with a German display text. ANY is the
 * default given to rows created from a unit type alone.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum IDEValueType
{
    ANY(UIText.DE("Beliebig")),
    DELTA(UIText.DE("Verkehrszahl")),
    SALDO_WITH_PERIODIC_UPDATE(UIText.DE("Saldo mit Periodenübertrag")),
    SALDO_WITHOUT_PERIODIC_UPDATE(UIText.DE("Saldo ohne Periodenübertrag"));

    private UIText displayText;

    IDEValueType(@NotNull UIText displayText)
    {
        this.displayText = displayText;
    }

    @Override
    public String toString()
    {
        // Returns the display text; persistence uses name(), so changing a label does not affect
        // stored data.
        return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
    }
}
