/*
 * Enumerates the two balance sides as selectable values, each carrying a display name, a
 * single-letter acronym and a fixed name used for structure IO. DebitCreditConf pairs a constant
 * with a look-and-feel and reads it through isDebit and isCredit, and toString renders the name in
 * the current display format context.
 */
package com.calnolio.common.dom.taxonomy.elements.enums;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public enum DebitCreditEnum implements Selectable {
    DEBIT(UIText.DE("Aktivfeld"), UIText.DE("A(DE:Kürzel für Aktiv-Seite der Bilanz)"), "Debit"),
    CREDIT(UIText.DE("Passivfeld"), UIText.DE("P(DE:Kürzel für Passiv-Seite der Bilanz)"), "Credit");

    // --------------------------------------------------- fields -------------------------------------------------

    @NotNull
    private final Data nameData;
    private final String structureIOName;
    private Data singleLetterAcronym;

    // --------------------------------------------------- constructors -------------------------------------------------
    DebitCreditEnum(@NotNull Data nameData, Data singleLetterAcronym, String structureIOName) {
        this.nameData = nameData;
        this.structureIOName = structureIOName;
        this.singleLetterAcronym = singleLetterAcronym;
    }

    // --------------------------------------------------- methods -------------------------------------------------
    @Override
    @NotNull
    public Symbol getSymbol() {
        // No per-side symbol exists, so the selectable always reports the empty NIL symbol.
        return Symbol.NIL;
    }

    @Override
    public Data getNameData() {
        return this.nameData;
    }

    public boolean isDebit() {
        return this == DebitCreditEnum.DEBIT;
    }

    public boolean isCredit() {
        return this == DebitCreditEnum.CREDIT;
    }

    @Override
    public String toString() {
        // For a fixed identifier use getStructureIOName, which returns 'Debit' or 'Credit',
        // instead of this display text.
        return DisplayDataFormatContextManager.toDisplayString(nameData);
    }

    public String getStructureIOName() {
        return structureIOName;
    }

    public Data getSingleLetterAcronym() {
        return singleLetterAcronym;
    }
}
