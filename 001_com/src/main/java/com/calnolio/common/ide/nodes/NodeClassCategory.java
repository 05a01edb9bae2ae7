/*
 * Fixed set of categories for node class types, each with a German UI label, a divisible flag and
 * a mutable set of NodeClassType members filled through the package-private addType. The static
 * frozen flag is shared by all constants, so a single freeze call closes every category at once,
 * and later addType calls then fail an assertion when assertions are enabled.
 */
package com.calnolio.common.ide.nodes;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum NodeClassCategory {
    ALL(UIText.DE("Alle")),
    GENERAL(UIText.DE("Allgemein")),
    OTHERS(UIText.DE("Sonstige")),
    VARIABLES(UIText.DE("Variablen")),
    RQL(UIText.DE("RQL")),
    DATA_AREA(UIText.DE("Datenkreis")),
    STYLING(UIText.DE("Styling")),
    DATA_FILE(UIText.DE("Datenerfassungsmappe")),
    DATA_MODEL(UIText.DE("Datenmodell")),
    USER_INTERFACE(UIText.DE("Benutzeroberfläche")),
    DEFINED_DATA_TYPE(UIText.DE("Datentypen (Benutzerdefiniert)"), true),
    STATIC_DATA_TYPE(UIText.DE("Datentypen (Statisch)"), true),
    IMPORT_DATA_TYPE(UIText.DE("Datentypen (Importe)"), true),
    DATA_STRUCTURE(UIText.DE("Datenstrukturen"))
    ;

    private final UIText label;
    /**
     * HashSet, so members have no defined order and duplicates are ignored.
     */
    private final Set<NodeClassType> nodeClassTypes = new HashSet<>();
    private final boolean divisible;
    /**
     * Static, so it belongs to the enum as a whole rather than to one constant.
     */
    private static boolean frozen = false;


    NodeClassCategory(@NotNull UIText label) {
        this(label, false);
    }

    NodeClassCategory(@NotNull UIText label, boolean divisible) {
        this.label = label;
        this.divisible = divisible;
    }

    public boolean contains(NodeClassType nodeClassType) {
        return nodeClassTypes.contains(nodeClassType);
    }

    public Collection<NodeClassType> getNodeClassTypes() {
        // Returns the backing set itself, so additions made later through addType are visible to
        // holders of it.
        return nodeClassTypes;
    }

    public @NotNull UIText getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // The label is shown as formatted for display by DisplayDataFormatContextManager.
        return DisplayDataFormatContextManager.toDisplayString((Data) label);
    }

    void addType(NodeClassType nodeClassType) {
        // Checked only when assertions are enabled; otherwise types can still be added after
        // freeze.
        assert !frozen;
        nodeClassTypes.add(nodeClassType);
    }

    /**
     * States whether the category can and should be displayed divided by implementation.
     */
    public boolean isDivisible() {
        return divisible;
    }

    static void freeze() {
        // A second freeze trips this assertion.
        assert !frozen;
        frozen = true;
    }
}
