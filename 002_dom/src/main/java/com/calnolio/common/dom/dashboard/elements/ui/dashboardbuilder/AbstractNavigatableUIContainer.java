/*
 * Keeps a scene navigation history for a stage container and shows scenes through the subclass's
 * setScene. setCurrentScene, exchangeScene and the navigate methods first update the
 * HistoryManager and then call showScene, which sets the scene, shows the back and forward buttons
 * only when the history allows that move, and repacks the enclosing dialog if there is one. The
 * toolbar buttons fire stage navigation actions for the current stage of this node, and
 * registerToNavigationHandler links a stage to this container in the context's navigation handler.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.StageActionConfiguration;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.widgets.UIContainer;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.Nullable;

/**
 * A container for StageElements (Scenes or SceneLoops) which can be navigated between.
 */
public abstract class AbstractNavigatableUIContainer<T extends StageElement> extends UIContainer<T> {
    private final HistoryManager history;
    private final DashboardUIContext uiContext;

    /**
     * Used when opened as a dialog, otherwise the value is null.
     */
    @Nullable
    private final SceneDialogCreator.DashboardDialogContext dialogContext;

    private final AbstractButton forwardButton;
    private final AbstractButton backwardButton;

    public AbstractNavigatableUIContainer(InnerFormPanel panel, DashboardUIContext context, T node, UIContainer.Layouter layouter,
                                          UIComponentLayoutConfiguration layouterDefaultConstraints,
                                          SceneDialogCreator.DashboardDialogContext dialogContext) {
        super(panel, node, layouter, layouterDefaultConstraints);
        // HistoryManager ignores a null scene, so the history starts empty and getCurrentScene
        // returns null until a scene is set.
        this.history = new HistoryManager(null);
        this.uiContext = context;
        this.dialogContext = dialogContext;

        // Both buttons target CURRENT_STAGE for this node; their visibility is only set later, in
        // showScene.
        final StageActionConfiguration.StageType stageType = StageActionConfiguration.StageType.CURRENT_STAGE;
        final AbstractAction forwardAction = new StageNavigationAction(StageNavigationAction.Direction.FORWARD, uiContext, stageType, node);
        final AbstractAction backAction = new StageNavigationAction(StageNavigationAction.Direction.BACKWARD, uiContext, stageType, node);

        forwardButton = LNButton.createToolbarButton(Symbol.ARROW_RIGHT_16, forwardAction);
        backwardButton = LNButton.createToolbarButton(Symbol.ARROW_LEFT_16, backAction);
    }

    protected abstract void setScene(SceneElement scene);

    /**
     * Sets the given scene and adds it to the history.
     */
    public final void setCurrentScene(SceneElement scene) {
        // If the user has gone back, addScene first drops all later entries; otherwise a full
        // history drops its oldest entry.
        history.addScene(scene);
        showScene(scene);
    }

    /**
     * Clears the navigation history.
     */
    public void clearHistory() {
        history.clear();
    }

    /**
     * Replaces the current scene in the history with the given one and shows it.
     */
    public void exchangeScene(SceneElement scene) {
        // pushScene steps back one entry and adds the scene after it: with A, B, C and C current,
        // the result is A, B, D with D current; with only A, the history is cleared and becomes D.
        history.pushScene(scene);
        showScene(scene);
    }

    public boolean canNavigateForward() {
        return history.hasForward();
    }

    public boolean canNavigateBackward() {
        return history.hasBackward();
    }

    public boolean closeDialog() {
        // Returns true only when the container was opened as a dialog, that dialog exists, and it
        // was cancelled.
        if (dialogContext != null && dialogContext.getSceneDialog() != null) {
            dialogContext.getSceneDialog().cancel();
            return true;
        }

        return false;
    }

    public void navigateForward() {
        if (canNavigateForward()) {
            // forward moves the history index before the scene is shown, so the button states
            // computed in showScene reflect the new position.
            final SceneElement scene = history.forward();
            if (scene != null) {
                showScene(scene);
            }
        }
    }

    public void navigateBackward() {
        if (canNavigateBackward()) {
            final SceneElement scene = history.backward();
            if (scene != null) {
                showScene(scene);
            }
        }
    }

    public SceneElement getCurrentScene() {
        return history.current();
    }

    protected AbstractButton getNavigateBackwardButton() {
        return backwardButton;
    }

    protected AbstractButton getNavigateForwardButton() {
        return forwardButton;
    }

    protected void registerToNavigationHandler(StageElement stage, boolean isRoot) {
        if (isRoot) {
            uiContext.getDashboardNavigationHandler().registerRootStage(stage, this);
        } else {
            uiContext.getDashboardNavigationHandler().registerStage(stage, this);
        }
    }

    protected DashboardUIContext getDashboardUIContext() {
        return uiContext;
    }

    /**
     * Shows the given scene and updates the navigation buttons.
     */
    private void showScene(SceneElement scene) {
        // Every caller updates the history first, so the visibility checks below see the new
        // position; packing comes last so the dialog sizes itself to the new scene.
        setScene(scene);

        backwardButton.setVisible(canNavigateBackward());
        forwardButton.setVisible(canNavigateForward());

        if (dialogContext != null) {
            dialogContext.getSceneDialog().pack();
        }
    }


}
