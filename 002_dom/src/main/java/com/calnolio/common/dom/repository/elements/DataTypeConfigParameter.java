package com.calnolio.common.dom.repository.elements;

import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Parameters of a data type configuration, displayed as nodes of a tree table.
 */
public enum DataTypeConfigParameter implements FormatableNode {
    /* initialize enum elements and define displayed descriptions */
    LENGTH(UIText.DE("L\u00e4nge")),
    /**
     * The German label text is what toString shows, through the display format context rather than
     * raw.
     */
    FILL_WITH_BLANKS(UIText.DE("Mit Leerzeichen auff\u00fcllen")),
    POSITIONS_AFTER_COMMA(UIText.DE("Anzahl Nachkommastellen")),
    MIN_MAX_VALUE(UIText.DE("Wertebereich (Min/Max)"));

    private final UIText label;

    // constructor used for declaration of enum elements
    private DataTypeConfigParameter(@NotNull UIText label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Converts the label for display, so tree table cells show localized text instead of the
        // constant name.
        return DisplayDataFormatContextManager.toDisplayString(label);
    }

    @Override
    public int getRowFormatID() {
        return Resources.FORMAT_FOLDER_4_STANDARD;
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return Symbol.BULLET_YELLOW_16;
    }
}
