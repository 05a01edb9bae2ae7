/*
 * Lists the unit choices of an account type, each with a German display text; these constants are
 * the master values from which new ledger rows are created.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum IDEUnitType {
    ANY(UIText.DE("Beliebig")),
    UNIT_CURRENCY(UIText.DE("Währungsbetrag")),
    UNIT_QUANTITY(UIText.DE("Dezimalzahl")),
    UNIT_PERCENTAGE(UIText.DE("Prozentsatz"));

    private UIText displayText;

    IDEUnitType(@NotNull UIText displayText) {
        this.displayText = displayText;
    }

    @Override
    public String toString() {
        // Returns the display text; persistence uses name(), so changing a label does not affect
        // stored data.
        return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
    }
}
