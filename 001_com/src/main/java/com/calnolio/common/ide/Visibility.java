/*
 * Four visibility levels, each paired with a UI name and a symbol for display. toString and toData
 * expose the UI name, while toTextData gives the constant's own name. For example, PROJECT yields
 * the text "PROJECT" but is displayed as "Module".
 */
package com.calnolio.common.ide;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public enum Visibility {
    PACKAGE(UIName.DE("Package"), Symbol.PACKAGE_VISIBILITY_12),
    PROJECT(UIName.DE("Module"), Symbol.PROJECT_VISIBILITY_12),
    REPOSITORY(UIName.DE("Repository"), Symbol.REPOSITORY_VISIBILITY_12),
    PUBLIC(UIName.DE("Public"), Symbol.PUBLIC_VISIBILITY_12);

    private final UIName uiName;
    private final Symbol symbol;

    Visibility(@NotNull UIName uiName, @NotNull Symbol symbol) {
        this.uiName = uiName;
        this.symbol = symbol;
    }

    public Text toTextData() {
        return Text.valueOf(this.name());
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString((Data) uiName);
    }

    @NotNull
    @SuppressWarnings("unused")
    public Data toData() {
        return uiName;
    }

    public Symbol getSymbol() {
        return symbol;
    }
}
