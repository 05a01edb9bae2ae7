/*
 * Lists the ways a column's values can be aggregated: none, plus and minus. Each constant carries
 * a short display name, a column tooltip, a column symbol and a fixed name for structure I/O. The
 * text shown for a constant comes from its name data through the display formatter. getSymbol
 * returns NIL for every constant, so the stored icon is reachable only through getColumnSymbol.
 */
package com.calnolio.common.dom.taxonomy.elements.enums;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public enum AggregationType implements Selectable
{
    /**
     * NONE shows a plain dash as its name and has NIL as its column symbol.
     */
    NONE(Text.valueOf("-"), UIText.textGlobal("%1 - (%2)").param("%1", UIText.DE("Aggregation:")).param("%2", UIText.DE("Keine")).build(), Symbol.NIL,
        "None"),
    PLUS(UIText.textGlobal("+%1").param("%1", UIText.DE("plus")).build(), UIText.textGlobal("%1 + (%2)").param("%1", UIText.DE("Aggregation:"))
        .param("%2", UIText.DE("Plus")).build(), Symbol.SIGN_ADDITION_16, "Plus"),
    MINUS(UIText.textGlobal("-%1").param("%1", UIText.DE("minus")).build(), UIText.textGlobal("%1 - (%2)").param("%1", UIText.DE("Aggregation:"))
        .param("%2", UIText.DE("Minus")).build(), Symbol.SIGN_SUBTRACTION_16, "Minus");

    private AggregationType(@NotNull final Data nameData, @NotNull final Data columnTooltip, final Symbol columnSymbol, final String aStructureIOName)
    {
        this.columnSymbol = columnSymbol;
        this.columnTooltip = columnTooltip;
        this.nameData = nameData;
        structureIOName = aStructureIOName;
    }

    @NotNull
    @Override
    public Symbol getSymbol()
    {
        // Independent of the constant: the stored column symbol is never returned here.
        return Symbol.NIL;
    }

    public Symbol getColumnSymbol()
    {
        return columnSymbol;
    }

    @NotNull
    public Data getColumnTooltip()
    {
        return columnTooltip;
    }

    @NotNull
    @Override
    public Data getNameData()
    {
        return nameData;
    }

    @Override
    public String toString()
    {
        // Formats the name data through DisplayDataFormatContextManager, so the text follows that
        // formatter rather than the enum constant's name.
        return DisplayDataFormatContextManager.toDisplayString(nameData);
    }

    @NotNull
    private final Data nameData;
    /**
     * Fixed English identifier, separate from the displayed texts, returned by getStructureIOName.
     */
    private final String structureIOName;
    @NotNull
    private final Data columnTooltip;
    private final Symbol columnSymbol;

    public String getStructureIOName()
    {
        return structureIOName;
    }
}
