package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.nodes.ui.visuals.CreationContext;

import ln.ui_visual.theater.Stage;

/**
 * Creation context that carries a {@link Stage}.
 */
public class StageBarCreationContext implements CreationContext {

    /**
     * The stage is fixed at construction; the context keeps the reference it was given and does
     * not check it.
     */
    private final Stage stage;


    /**
     * Creates a new creation context for stages.
     *
     * @param stage the stage for which this context is responsible
     */
    public StageBarCreationContext(Stage stage) {
        this.stage = stage;
    }


    /**
     * Returns the stage for which this context is responsible.
     *
     * @return the stage for which this context is responsible
     */
    public Stage getStage() {
        return stage;
    }
}
