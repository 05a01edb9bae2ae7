/*
 * Fixed group entry that gathers menu configuration entries under one heading. It has no backing
 * node and no symbol, and it uses the same dashed folder format as its children.
 */
package com.calnolio.common.ide.menu.settings.menuentry;

import com.calnolio.common.ide.menu.MenuConfigurationNode;
import com.calnolio.lisa.util.Resources;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class MenuConfigurationGroupEntry extends AbstractGroupMenuEntry<MenuConfigurationNode> {

    @Override
    @NotNull
    public Data getToolTip() {
        return (Data) UIText.DE("Einstellungen");
    }

    @Override
    @NotNull
    public Data getName() {
        return (Data) UIText.DE("Einstellungen");
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    public MenuConfigurationNode getValue() {
        // Returns null because the group stands for no single node, so callers reading values must
        // allow for it.
        return null;
    }

    @Override
    public int getRowFormatID() {
        return Resources.FORMAT_FOLDER_5_DASHED;
    }
}
