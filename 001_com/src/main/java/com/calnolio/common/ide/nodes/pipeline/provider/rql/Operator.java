/*
 * Lists the comparison operators offered for RQL conditions. Each constant pairs the token written
 * into the query text with a UI label. toString renders that label for display, so lists show the
 * label while query building uses getQueryString.
 */
package com.calnolio.common.ide.nodes.pipeline.provider.rql;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum Operator {
    EQUALS("=", UIText.GLOBAL("=")),
    LARGER(">", UIText.GLOBAL(">")),
    LARGER_OR_EQUAL(">=", UIText.GLOBAL(">=")),
    SMALLER("<", UIText.GLOBAL("<")),
    SMALLER_OR_EQUAL("<=", UIText.GLOBAL("<=")),
    NOT_EQUAL("<>", UIText.GLOBAL("<>")),
    CONTAINS("CONTAINS", UIText.DE("Enthält (Zeichenkette)"));

    private String queryString;
    private UIText displayText;

    Operator(String queryString, @NotNull UIText displayText) {
        this.queryString = queryString;
        this.displayText = displayText;
    }

    public String getQueryString() {
        return queryString;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
    }
}
