package com.calnolio.common.dom.taxonomy.elements.enums;

import org.jetbrains.annotations.NotNull;

/**
 * This combines the semantic information (DebitCreditEnum) and the LookAndFeel of the user interface
 * (DebitCreditLookAndFeelEnum) to provide a unified "field" that contains the semantical information AND the decoded
 * information about the lookAndFeel to present this to the user
 *
 * @see DebitCreditEnum
 * @see DebitCreditLookAndFeelEnum
 */
public enum DebitCreditConf {
    /**
     * Each constant pairs a balance side with a display style; the side decides isAssets/isLiabs
     * and the style decides which look-and-feel check is true.
     */
    ASSETS_PLUS_MINUS(DebitCreditEnum.DEBIT, DebitCreditLookAndFeelEnum.PLUS_MINUS),
    ASSETS_DEBIT_CREDIT(DebitCreditEnum.DEBIT, DebitCreditLookAndFeelEnum.DEBIT_CREDIT),
    /**
     * Liabilities map to CREDIT, so isLiabs is true exactly for the two LIABS constants.
     */
    LIABS_PLUS_MINUS(DebitCreditEnum.CREDIT, DebitCreditLookAndFeelEnum.PLUS_MINUS),
    LIABS_DEBIT_CREDIT(DebitCreditEnum.CREDIT, DebitCreditLookAndFeelEnum.DEBIT_CREDIT);

// ------------------------------------------------------ fields ----------------------------------------------------

    private DebitCreditEnum debitCreditEnum;
    private DebitCreditLookAndFeelEnum debitCreditLookAndFeelEnum;

// --------------------------------------------------- constructors -------------------------------------------------

    DebitCreditConf(DebitCreditEnum debitCreditEnum, DebitCreditLookAndFeelEnum debitCreditLookAndFeelEnum) {
        this.debitCreditEnum = debitCreditEnum;
        this.debitCreditLookAndFeelEnum = debitCreditLookAndFeelEnum;
    }

// --------------------------------------------------- public methods -----------------------------------------------

    public boolean isAssets() {
        // Assets are defined by the DEBIT side of the paired DebitCreditEnum, not by the
        // constant's name.
        return this.debitCreditEnum.isDebit();
    }

    public boolean isLiabs() {
        return debitCreditEnum.isCredit();
    }

    public boolean isPlusMinusLookAndFeel() {
        return debitCreditLookAndFeelEnum.isPlusMinusLookAndFeel();
    }

    public boolean isDebitCreditLookAndFeel() {
        return debitCreditLookAndFeelEnum.isDebitCreditLookAndFeel();
    }

    @NotNull
    public DebitCreditEnum getDebitCreditEnum() {
        return debitCreditEnum;
    }

    @NotNull
    public DebitCreditLookAndFeelEnum getDebitCreditLookAndFeelEnum() {
        return debitCreditLookAndFeelEnum;
    }
}
