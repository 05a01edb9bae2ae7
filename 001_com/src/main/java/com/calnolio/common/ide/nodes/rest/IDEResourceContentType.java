/*
 * Lists the two content kinds a resource can have, each with German display text. toString renders
 * that text through the display-format context, so UI lists show the label rather than the
 * constant name.
 */
package com.calnolio.common.ide.nodes.rest;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum IDEResourceContentType
{
    DATA_STRUCTURE(UIText.DE("Datenstruktur")),
    TABLE(UIText.DE("Tabelle (DE:Darstellung)"));

    private final UIText displayText;

    IDEResourceContentType(@NotNull UIText displayText)
    {
        this.displayText = displayText;
    }

    @Override
    public String toString()
    {
        return DisplayDataFormatContextManager.toDisplayString(displayText);
    }
}
