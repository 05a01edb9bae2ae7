/*
 * Enumerates the two period types as selectable values. Unlike the sibling enums, each constant
 * carries its own icon, which getSymbol returns instead of NIL.
 */
package com.calnolio.common.dom.taxonomy.elements.enums;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public enum PeriodTypeEnum implements Selectable {
    DURATION_TYPE(UIText.DE("Verkehrszahl"), "Instant", Symbol.ACCOUNT_DIFF_16),
    INSTANT_TYPE(UIText.DE("Saldo"), "Duration", Symbol.ACCOUNT_SALDO_END_16);

    @NotNull
    private final Data nameData;
    private final String structureIOName;
    private final Symbol symbol;

    PeriodTypeEnum(@NotNull Data nameData, String structureIOName, Symbol symbol) {
        this.nameData = nameData;
        this.structureIOName = structureIOName;
        this.symbol = symbol;
    }

    @Override
    public Data getNameData() {
        return this.nameData;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(nameData);
    }

    /**
     * Returns the fixed literal given to the constant, not the localized text that toString
     * produces.
     */
    public String getStructureIOName() {
        return structureIOName;
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return symbol;
    }
}
