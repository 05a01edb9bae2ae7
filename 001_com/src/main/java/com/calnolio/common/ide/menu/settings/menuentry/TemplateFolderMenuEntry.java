/*
 * Mirrors a template folder as a group menu entry. The template tree is copied into menu entries
 * once, at construction, and the symbol, row format and text are taken from the folder.
 */
package com.calnolio.common.ide.menu.settings.menuentry;

import com.calnolio.common.ide.template.tree.AbstractTemplateTreeElement;
import com.calnolio.common.ide.template.tree.TemplateFolderTreeElement;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class TemplateFolderMenuEntry extends AbstractGroupMenuEntry<AbstractTemplateTreeElement> {

    private final TemplateFolderTreeElement folder;

    public TemplateFolderMenuEntry(TemplateFolderTreeElement folder) {
        this.folder = folder;
        // Recurses through nested folders so the whole subtree is built here, and every other
        // element becomes a leaf entry. Later changes to the folder's children are not reflected
        // in these entries.
        folder.getChildren().forEach(node -> {
            if (node instanceof TemplateFolderTreeElement) {
                addChild(new TemplateFolderMenuEntry((TemplateFolderTreeElement) node));
            } else {
                addChild(new TemplateTreeElementMenuEntry(node));
            }
        });
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return folder.getSymbol();
    }

    @Override
    public int getRowFormatID() {
        return folder.getRowFormatID();
    }

    @Override
    @NotNull
    public Data getToolTip() {
        return (Data) folder.getName();
    }

    @Override
    @NotNull
    public Data getName() {
        return (Data) folder.getName();
    }

    @Override
    public TemplateFolderTreeElement getValue() {
        return folder;
    }
}
