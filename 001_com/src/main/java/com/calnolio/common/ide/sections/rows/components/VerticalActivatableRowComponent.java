/*
 * Stacks components vertically through VerticalRowComponent, but forwards activate and deactivate
 * to a separately given Activatable instead of the default no-ops.
 */
package com.calnolio.common.ide.sections.rows.components;

import java.awt.Component;

import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;

public class VerticalActivatableRowComponent extends VerticalRowComponent {

    private final Activatable activatable;

    public VerticalActivatableRowComponent(@NotNull Activatable activatable, Component... components) {
        // The panel is built before the activatable is stored.
        super(components);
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
}
