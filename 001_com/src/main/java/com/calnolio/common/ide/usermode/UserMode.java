/*
 * Lists the interface's user modes, each pairing a localized name with a symbol. The name serves
 * both as the display string and as the data label of actions built from a mode.
 */
package com.calnolio.common.ide.usermode;

import com.calnolio.lisa.resources.SymbolOwner;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * User modes of the user interface, each with a display name and a symbol.
 */
public enum UserMode implements SymbolOwner {
    BEGINNER(UIName.DE("Beginner"), Symbol.PERSON_16),
    EXPERT(UIName.DE("Experte"), Symbol.EXPERT),
    GLOBAL(UIName.DE("Global"), Symbol.GLOBAL);

    private final UIName name;
    private final Symbol symbol;

    UserMode(UIName name, Symbol symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    public static UserMode getDefault() {
        return BEGINNER;
    }

    @Override
    public String toString() {
        // Renders the localized name through the display format context, so string conversion
        // shows formatted text rather than the constant name.
        return DisplayDataFormatContextManager.toDisplayString(name);
    }

    @NotNull
    public Data toData() {
        return name;
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return symbol;
    }
}
