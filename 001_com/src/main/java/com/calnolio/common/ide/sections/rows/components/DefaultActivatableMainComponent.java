package com.calnolio.common.ide.sections.rows.components;

import java.awt.Component;

import ln.ui_node.Activatable;

/**
 * This is an implementation of the interface {@link RowMainComponent}
 * whose component is itself {@link Activatable}; activating or deactivating
 * this row component activates or deactivates the wrapped component.
 *
 * @param <T> the wrapped component, which has to be both a {@link Component}
 * and {@link Activatable}.
 */
public class DefaultActivatableMainComponent<T extends Component & Activatable> implements RowMainComponent {

    /**
     * One object serves both as the displayed component and as the activation target.
     */
    private final T component;

    public DefaultActivatableMainComponent(T component) {
        this.component = component;
    }

    @Override
    public void activate() {
        // Forwards directly, so the component must be ready to activate when the row container
        // activates.
        component.activate();
    }

    @Override
    public void deactivate() {
        component.deactivate();
    }

    @Override
    public Component getComponent() {
        return component;
    }

}
