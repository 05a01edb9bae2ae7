package com.calnolio.common.dom.taxonomy.elements.enums;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Doesn't contain the semantical information (A|P), this information is stored in {@link DebitCreditEnum}, but is to be
 * combined with it to get a unified meaning.
 * <p/>
 * It is used to enforce a certain look and feel of the user interfaces
 *
 * @see DebitCreditEnum
 */
public enum DebitCreditLookAndFeelEnum implements Selectable {
    /**
     * The UI label is either "+/-" or "S/H"; the structure names are the ones written to and read
     * from structure files.
     */
    PLUS_MINUS(UIName.DE("+/-"), "PlusMinus"),
    DEBIT_CREDIT(UIName.DE("S/H"), "DebitCredit");

    @NotNull
    private final Data nameData;
    private final String structureIOName;

    // --------------------------------------------------- constructors -------------------------------------------------
    DebitCreditLookAndFeelEnum(@NotNull Data nameData, @NotNull String structureIOName) {
        this.nameData = nameData;
        this.structureIOName = structureIOName;
    }

    // --------------------------------------------------- methods -------------------------------------------------
    @NotNull
    @Override
    public Data getNameData() {
        return this.nameData;
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        // No icon belongs to the look and feel; only the label is shown.
        return Symbol.NIL;
    }

    @Override
    public String toString() { return DisplayDataFormatContextManager.toDisplayString(nameData); }

    public boolean isPlusMinusLookAndFeel() {
        return this == DebitCreditLookAndFeelEnum.PLUS_MINUS;
    }

    public boolean isDebitCreditLookAndFeel() {
        return this == DEBIT_CREDIT;
    }

    public String getStructureIOName() {
        return structureIOName;
    }
}
