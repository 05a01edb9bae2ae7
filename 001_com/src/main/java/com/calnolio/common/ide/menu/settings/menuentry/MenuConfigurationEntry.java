/*
 * Wraps one menu configuration node as a leaf menu entry. It takes its symbol, tooltip and
 * displayed name from that node and draws its row in the dashed folder format.
 */
package com.calnolio.common.ide.menu.settings.menuentry;

import com.calnolio.common.ide.menu.MenuConfigurationNode;
import com.calnolio.lisa.util.Resources;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class MenuConfigurationEntry extends AbstractMenuEntry<MenuConfigurationNode> {

    @NotNull
    private final MenuConfigurationNode node;

    public MenuConfigurationEntry(@NotNull MenuConfigurationNode node) {
        this.node = node;
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return node.getSymbol();
    }

    @Override
    public int getRowFormatID() {
        return Resources.FORMAT_FOLDER_5_DASHED;
    }

    @Override
    @NotNull
    public Data getToolTip() {
        return node.getName();
    }

    @Override
    @NotNull
    public Data getName() {
        // The visible name comes from the section name, while the tooltip uses the node's own
        // name, so the two can differ.
        return node.getDPSectionName();
    }

    @Override
    public MenuConfigurationNode getValue() {
        return node;
    }
}
