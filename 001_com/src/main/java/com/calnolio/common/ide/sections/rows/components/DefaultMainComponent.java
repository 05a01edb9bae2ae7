package com.calnolio.common.ide.sections.rows.components;

import java.awt.Component;

/**
 * This is a default implementation of the interface {@link RowMainComponent}.
 * For cases where the main component is only a {@link Component} and there is no
 * need to activate or deactivate it.
 */
public class DefaultMainComponent implements RowMainComponent {

    /**
     * Activate and deactivate stay the no-op defaults from RowMainComponent.
     */
    private final Component component;

    public DefaultMainComponent(Component component) {
        this.component = component;
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
