package com.calnolio.common.ide.nodes.ui.visuals;

import java.util.function.Consumer;

import ln.ui_visual.Visual;

import calnolio.api.dashboard.ActivatableDashboardComponent;

/**
 * Holds the created visual and optional actions that run when the visual is activated or deactivated
 */
public class ActivatableVisual<V extends Visual> implements ActivatableDashboardComponent {

    private final Visual visual;
    private final Consumer<Visual> activateAction;
    private final Consumer<Visual> deactivateAction;

    /**
     * Creates the activatable visual without activate/deactivate actions
     *
     * @param visual The visual
     */
    public ActivatableVisual(Visual visual) {
        // The default actions do nothing, so activate and deactivate on a visual without actions
        // have no effect.
        this(visual, visual1 -> {
        }, visual1 -> {
        });
    }

    /**
     * Creates the activatable visual with given activate and deactivate actions
     *
     * @param visual           The visual
     * @param activateAction   the action to be called when the the visual is activated
     * @param deactivateAction the action to be called when the the visual is deactivated
     */
    public ActivatableVisual(Visual visual, Consumer<Visual> activateAction, Consumer<Visual> deactivateAction) {
        this.visual = visual;
        this.activateAction = activateAction;
        this.deactivateAction = deactivateAction;
    }

    /**
     * Returns the current visual
     *
     * @return The visual
     */
    public Visual getVisual() {
        return visual;
    }

    /**
     * Runs the activate action with the held visual. The constructor does not reject a null
     * action, in which case this throws.
     */
    public void activate() {
        activateAction.accept(visual);
    }

    public void deactivate() {
        deactivateAction.accept(visual);
    }

    /**
     * Killing does nothing. No action is held for it.
     */
    public void kill() {
    }
}
