/*
 * Enumerates the two drill-down states as selectable values with a display name and a fixed
 * structure IO name. The symbol is always NIL, and toString yields the display text.
 */
package com.calnolio.common.dom.taxonomy.elements.enums;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public enum DrillDownEnum implements Selectable {
    DEACTIVATED(UIText.DE("Deaktiviert"), "Deactivated"),
    ACTIVATED(UIText.DE("Aktiviert"), "Activated");

    @NotNull
    private final Data nameData;
    private final String structureIOName;

    DrillDownEnum(@NotNull Data nameData, @NotNull String structureIOName) {
        this.nameData = nameData;
        this.structureIOName = structureIOName;
    }

    @NotNull @Override
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @NotNull @Override
    public Data getNameData() {
        return nameData;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(nameData);
    }

    /**
     * Returns 'Deactivated' or 'Activated', a fixed literal, unlike toString, which depends on the
     * display format context.
     */
    public String getStructureIOName() {
        return structureIOName;
    }
}
