/*
 * Turns a dashboard element into a displayable component. The element is cast to VisualIDENode and
 * asked for its visual, using the panel's node resolver and the shared default creation context.
 * The result is wrapped according to its kind. For a theater visual, its stage is given the stage
 * element's initial scene and registered with the context's stage handler before wrapping. A bare
 * stage visual gets the same treatment directly, and any other visual is wrapped as is. An invalid
 * element, stage or scene never throws here; it yields a caption component naming that element
 * instead.
 */
package com.calnolio.common.ide.nodes.ui.visuals;

import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.nodes.NodeResolver;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_visual.Visual;
import ln.ui_visual.control.ControlFactory;
import ln.ui_visual.theater.Stage;
import ln.ui_visual.theater.Theater;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.StageDashboardElement;
import calnolio.api.dashboard.TheaterDashboardElement;
import calnolio.api.dashboard.VisualDashboardComponent;
import calnolio.api.dashboard.VisualDashboardStage;
import calnolio.api.dashboard.VisualDashboardTheater;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.Nullable;

/**
 * Used to build a dashboard, inside the BasicDashboardPanelConfig,
 * to display the basic dashboard components.
 * <p>
 */
public class VisualDashboardBuilder<T extends DashboardElementConfiguration> implements DashboardBuilder<T> {
    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public DashboardComponent createComponent(DashboardContext context,
                                              DashboardElement<T> dashboardElement,
                                              T t) {
        // An invalid element skips visual creation entirely and falls through to the caption at
        // the end of the method.
        if (dashboardElement.isValid()) {
            // The cast requires the target panel's configuration to be a
            // BasicDashboardPanelConfig; any other type throws a ClassCastException here.
            BasicDashboardPanelConfig dashboardPanelConfig = (BasicDashboardPanelConfig) context.getDashboardTargetPanel().getDashboardPanelConfig();
            NodeResolver nodeResolver = dashboardPanelConfig.getNodeResolver();
            // Only elements that are also VisualIDENode can pass this cast;
            // DefaultCreationContext.DEFAULT is one instance shared by every call.
            Visual visual = ((VisualIDENode)dashboardElement).createVisual(context, nodeResolver, DefaultCreationContext.DEFAULT);
            if (visual instanceof Theater) {
                Theater theater = (Theater) visual;
                // A theater visual requires the element to also be a TheaterDashboardElement,
                // whose stage element is then looked up through the panel configuration.
                TheaterDashboardElement theaterElement = (TheaterDashboardElement) dashboardElement;
                Stage stage = theater.propStage().get();
                StageDashboardElement stageElement = theaterElement.getStageElement(context.getDashboardTargetPanel().getDashboardPanelConfig());
                DashboardElement sceneElement = stageElement.getInitialSceneElement(context);
                // A null initial scene falls to the caption for the stage element, while a scene
                // that exists but is invalid is reported under the scene's own name.
                if (stageElement.isValid() && sceneElement != null) {
                    if (!sceneElement.isValid()) {
                        return createInvalidComponent(sceneElement);
                    }
                    VisualDashboardStage visualStage = new VisualDashboardStage(context, stageElement, stage, null);
                    // The scene is set before registration, so a stage is only registered under
                    // its UUID once it shows a valid initial scene; no invalid path registers
                    // anything.
                    visualStage.setScene(context, sceneElement, DashboardStage.SceneHistoryType.CLEAR_AND_SET);
                    context.getDashboardStageHandler().registerStage(stageElement.getUUID(), visualStage);
                    // The theater component wraps the same VisualDashboardStage that was just
                    // registered, so lookups by UUID and the theater share one stage object.
                    return new VisualDashboardTheater(theaterElement, theater, visualStage);
                }
                return createInvalidComponent(stageElement);
            } else if (visual instanceof ln.ui_visual.theater.Stage) {
                ln.ui_visual.theater.Stage stage = (ln.ui_visual.theater.Stage)visual;
                // Here the element itself is the stage element. The VisualDashboardStage is built
                // before the validity checks and is simply dropped if they fail.
                VisualDashboardStage visualStage = new VisualDashboardStage(context, dashboardElement, stage, null);
                StageDashboardElement stageElement = (StageDashboardElement) dashboardElement;
                DashboardElement sceneElement = stageElement.getInitialSceneElement(context);
                if (stageElement.isValid() && sceneElement != null) {
                    if (!sceneElement.isValid()) {
                        return createInvalidComponent(sceneElement);
                    }
                    visualStage.setScene(context, sceneElement, DashboardStage.SceneHistoryType.CLEAR_AND_SET);
                    context.getDashboardStageHandler().registerStage(stageElement.getUUID(), visualStage);
                    return visualStage;
                }
                return createInvalidComponent(stageElement);
            } else {
                return new VisualDashboardComponent(dashboardElement, visual);
            }
        }
        return createInvalidComponent(dashboardElement);
    }

    /**
     * Builds the placeholder shown for an incomplete element: a caption identified by the
     * element's UUID, with German text asking the user to complete that element's configuration
     * first, and '%1' replaced by the element's name.
     */
    private VisualDashboardComponent createInvalidComponent(DashboardElement<? extends DashboardElementConfiguration> dashboardElement) {
        return new VisualDashboardComponent(dashboardElement,
                ControlFactory.createCaption(Identifier.TYPE.convert(dashboardElement.getUUID()),
                        UIText.textDE("Bitte vervollständigen Sie zuerst die Konfiguration des Elements '%1'!")
                        .param("%1", dashboardElement.getName()).build()));
    }
}
