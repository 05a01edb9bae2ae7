/*
 * Lists the detail outlines a field can carry, each with a display name, a structure IO name and a
 * set of other outlines it accepts as compatible. The two static values overloads narrow the
 * choice by data type, GUI options or value type, and isValidValueForWorkspaceType filters by
 * workspace kind. The contains methods tell callers whether an outline brings account data or
 * transaction currency values.
 */
package com.calnolio.common.dom.taxonomy.elements.enums;

import com.calnolio.common.dom.base.detailpanel.DOMGUIController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.DecimalData;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DetailOutlineEnum implements Selectable {
    NONE(Text.valueOf("-"), ""),
    SINGLE_ITEM(UIName.DE("Einzelposten"), "Items"),
    ACCOUNTS(UIName.DE("Kontennachweis"), "Accounts"),
    ACCOUNTS_WITH_SHAREHOLDER_ID(UIName.DE("Konto je Gesellschafterschlüssel"), "IDAccounts", ACCOUNTS), // should be compatible with ACCOUNTS
    VALUE_TRANSACTION(UIName.DE("Wert je TW"), "TCValues"),
    /**
     * Constants named as compatible must be declared above the one naming them, since Java rejects
     * a forward reference by simple name to a later enum constant here.
     */
    ACCOUNTS_TRANSACTION(UIName.DE("Kontennachweis je TW"), "TCAccounts", VALUE_TRANSACTION, ACCOUNTS),
    SINGLE_DOCUMENT(UIName.DE("Einzelbeleg mit Kontennachweis"), "Postings", VALUE_TRANSACTION, ACCOUNTS_TRANSACTION, ACCOUNTS);

    private final Set<DetailOutlineEnum> compatibleOutlines = new HashSet<DetailOutlineEnum>(); // does not include itself
    @NotNull
    private final Data nameData;
    private final String structureIOName;

    /**
     * Only VALUE_IN_LOCAL_CURRENCY gets outlines beyond NONE and SINGLE_ITEM; e-balance mode
     * allows only NONE and the account outlines.
     */
    public static DetailOutlineEnum[] values(@Nullable DOMGUIController.Options options, @Nullable DataType dataType) {
        // Example: VALUE_IN_LOCAL_CURRENCY with null options yields six outlines, leaving out
        // ACCOUNTS_WITH_SHAREHOLDER_ID, while any other data type in e-balance mode yields only
        // NONE. Each call builds a new array.
        if (dataType == DataType.VALUE_IN_LOCAL_CURRENCY) {
            if (options == DOMGUIController.Options.TAXONOMY_E_BALANCE_MODE) {
                return new DetailOutlineEnum[]{NONE, ACCOUNTS, ACCOUNTS_WITH_SHAREHOLDER_ID};
            } else {
                return new DetailOutlineEnum[]{NONE, SINGLE_ITEM, ACCOUNTS, VALUE_TRANSACTION, ACCOUNTS_TRANSACTION, SINGLE_DOCUMENT};
            }
        } else {
            if (options == DOMGUIController.Options.TAXONOMY_E_BALANCE_MODE) {
                return new DetailOutlineEnum[]{NONE};
            } else {
                return new DetailOutlineEnum[]{NONE, SINGLE_ITEM};
            }
        }
    }

    public static DetailOutlineEnum[] values(@NotNull ln.base_data.DataType valueType) {
        // Decimal value types are limited to NONE and SINGLE_ITEM, while every other type gets the
        // full set.
        if (valueType.NIL() instanceof DecimalData) {
            return new DetailOutlineEnum[]{NONE, SINGLE_ITEM};
        } else {
            // Unlike the other overload, this full set includes ACCOUNTS_WITH_SHAREHOLDER_ID.
            return DetailOutlineEnum.values();
        }
    }

    DetailOutlineEnum(@NotNull Data nameData, String structureIOName, DetailOutlineEnum... does) {
        this.nameData = nameData;
        this.structureIOName = structureIOName;
        // The varargs list may be empty, which leaves the set empty for outlines that accept only
        // themselves.
        this.compatibleOutlines.addAll(Arrays.asList(does));
    }

    @NotNull @Override
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @NotNull @Override
    public Data getNameData() {
        return this.nameData;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(nameData);
    }

    public boolean isNone() {
        return this == NONE;
    }

    public String getStructureIOName() {
        return structureIOName;
    }

    public boolean isOtherDetailOutlineCompatible(DetailOutlineEnum doe) {
        // Compatibility is one-way: ACCOUNTS_WITH_SHAREHOLDER_ID accepts ACCOUNTS, but
        // ACCOUNTS.isOtherDetailOutlineCompatible(ACCOUNTS_WITH_SHAREHOLDER_ID) is false because
        // ACCOUNTS lists nothing.
        return this == doe || compatibleOutlines.contains(doe);
    }

    public static boolean isValidValueForWorkspaceType(DetailOutlineEnum value, boolean shareholderWorkspace) {
        // Every current constant has a case, so the default branch throws only for a new constant
        // that lacks a case. A null value throws NullPointerException at the switch.
        switch (value) {
            case ACCOUNTS:
            case NONE:
                return true;
            case SINGLE_ITEM:
            case ACCOUNTS_TRANSACTION:
            case VALUE_TRANSACTION:
            case SINGLE_DOCUMENT:
                return !shareholderWorkspace;
            case ACCOUNTS_WITH_SHAREHOLDER_ID:
                return shareholderWorkspace;
            default:
                throw new IllegalArgumentException("snh - unknown type");
        }
    }

    public boolean containsAccountInformation() {
        // SINGLE_DOCUMENT and ACCOUNTS_TRANSACTION answer true both here and in
        // containsTransactionCurrencyValue.
        return this == ACCOUNTS || this == ACCOUNTS_TRANSACTION || this == ACCOUNTS_WITH_SHAREHOLDER_ID || this == SINGLE_DOCUMENT;
    }

    public boolean containsTransactionCurrencyValue() {
        return this == VALUE_TRANSACTION || this == ACCOUNTS_TRANSACTION || this == SINGLE_DOCUMENT;
    }


}
