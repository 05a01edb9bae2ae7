/*
 * Names who must clear reconciliation differences, and toString renders the German text through
 * the display context. Unlike its siblings, it is not Selectable and has no structure IO name.
 */
package com.calnolio.common.dom.taxonomy.elements.enums;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum ReconciliationType {
    RECEIVER_RESOLVES(UIText.DE("Leistungsempfänger muss Differenzen klären")),
    SUPPLIER_RESOLVES(UIText.DE("Leistungserbringer muss Differenzen klären")),
    BOTH_RESOLVE(UIText.DE("Leistungserbringer und Leistungsempfänger müssen Differenzen gemeinsam klären"));

    private final UIText text;

    ReconciliationType(@NotNull UIText text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString((Data) text);
    }
}
