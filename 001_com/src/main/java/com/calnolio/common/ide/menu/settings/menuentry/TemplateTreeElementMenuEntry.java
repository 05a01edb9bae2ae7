/*
 * Package-private leaf entry that folder entries build for each non-folder template element. It
 * takes its symbol, row format, name and tooltip from the wrapped element.
 */
package com.calnolio.common.ide.menu.settings.menuentry;

import com.calnolio.common.ide.template.tree.AbstractTemplateTreeElement;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

class TemplateTreeElementMenuEntry extends AbstractMenuEntry<AbstractTemplateTreeElement> {
    private final AbstractTemplateTreeElement element;

    TemplateTreeElementMenuEntry(AbstractTemplateTreeElement element) {
        this.element = element;
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return element.getSymbol();
    }

    @Override
    public int getRowFormatID() {
        return element.getRowFormatID();
    }

    @Override
    @NotNull
    public Data getToolTip()
    {
        // The tooltip and the name both come from the element's name, cast to Data.
        return (Data) element.getName();
    }

    @Override
    @NotNull
    public Data getName() {
        return (Data) element.getName();
    }

    @Override
    public AbstractTemplateTreeElement getValue() {
        return element;
    }
}
