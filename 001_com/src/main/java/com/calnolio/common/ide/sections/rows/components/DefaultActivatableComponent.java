/*
 * Pairs a displayed component with a separate Activatable, so a row shows one object while
 * activate and deactivate go to the other.
 */
package com.calnolio.common.ide.sections.rows.components;

import java.awt.Component;

import ln.ui_node.Activatable;

public class DefaultActivatableComponent<C extends Component, T extends Activatable> implements RowMainComponent {

    private final C component;
    private final T activatable;

    /**
     * Neither argument is checked, so a null activatable fails only when activate or deactivate is
     * called.
     */
    public DefaultActivatableComponent(C component, T activatable) {
        this.component = component;
        this.activatable = activatable;
    }

    @Override
    public void activate() {
        activatable.activate();
    }

    @Override
    public void deactivate() {
        activatable.deactivate();
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
