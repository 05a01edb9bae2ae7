package com.calnolio.common.ide.sections.rows.components;

import java.awt.Component;

import ln.ui_node.Activatable;

/**
 * This interface is for the main component of the row components, which are
 * added to an IDERowPanel by its addRow methods. Activating and deactivating
 * does nothing by default.
 */
public interface RowMainComponent extends Activatable {

    /**
     * No-op by default, so components without activation need no override.
     */
    @Override
    public default void activate() {
    }

    /**
     * Like activate, does nothing unless overridden.
     */
    @Override
    public default void deactivate() {
    }

    /**
     * Get the wrapped {@link Component} of an object which is implementing
     * {@link RowMainComponent}.
     *
     * @return the wrapped {@link Component}.
     */
    Component getComponent();
}
