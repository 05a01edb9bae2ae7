/*
 * Defines the fixed set of scopes offered in the valuation level drop-down, each with a display
 * text and a tree icon. The constant the user picks is stored in the section model. The
 * choose-elements popup later reads it to decide which element kinds to list. toString converts
 * the text through DisplayDataFormatContextManager, so the combo box shows that converted text
 * rather than the constant name.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.valuationLevelElement;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.widgets.treetable.FormatableNode;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * The possible constrains for Valuation Levels, when the component type is ValuationLevelGroups, ValuationLevels, ...
 */
public enum ValuationLevelConstraintElement implements FormatableNode {
    /**
     * All three constants share the same blue folder icon, so only the text tells them apart in
     * the list.
     */
    Workspace(DE("Arbeitsbereich"), Symbol.FOLDER_BLUE_16),
    ValuationLevelGoup(DE("Bewertungsebenengruppen"), Symbol.FOLDER_BLUE_16),
    ValuationLevel(DE("Bewertungsebenen"), Symbol.FOLDER_BLUE_16);

    private UIText text;
    private Symbol symbol;

    private ValuationLevelConstraintElement(@NotNull UIText text, Symbol symbol) {
        this.text = text;
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(text);
    }

    /** {@link FormatableNode#getRowFormatID()} */
    @Override
    public int getRowFormatID() {
        // Every constant uses the same black content row format, whatever scope it stands for.
        return RowFormat.FORMAT_CONTENT_BLACK.getRowFormatID();
    }

    /** {@link FormatableNode#getSymbol()} */
    @Override
    public @NotNull Symbol getSymbol() {
        return symbol;
    }
}
