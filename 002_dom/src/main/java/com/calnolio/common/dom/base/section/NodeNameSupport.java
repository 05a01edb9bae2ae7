/*
 * Holds a node's display name, starting as Name.NIL. setName stores a new name and fires a
 * name-change event, while activate and deactivate do nothing.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.lisa.locale.AbstractNameSupport;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

class NodeNameSupport extends AbstractNameSupport {

    private NameData name = Name.NIL;

    @Override
    public NameData getName() {
        return name;
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }

    /**
     * Listeners are notified on every call, even when the name is unchanged.
     */
    void setName(final @NotNull NameData name) {
        this.name = name;
        fireNameChange();
    }
}
