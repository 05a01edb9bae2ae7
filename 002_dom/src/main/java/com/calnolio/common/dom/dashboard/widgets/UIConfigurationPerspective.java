/*
 * Supplies an additional perspective, identified by a fixed key, that shows a UI configuration
 * panel for the current node of a detail-panel section model. Each new panel is built in DPSECTION
 * mode from a configuration created by that node, and is killed when the component is cleaned up.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.section.AbstractDOMAdditionalPerspective;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * {@link AbstractDOMAdditionalPerspective} to modify the configured UI
 */
public class UIConfigurationPerspective extends AbstractDOMAdditionalPerspective<UIConfigurationPanel> {
    /**
     * The additional perspective key.
     */
    public static final String UI_CONFIGURATION_PERSPECTIVE_KEY = "Key_UIConfigurationPerspective";

    /**
     * Constructor.
     */
    public UIConfigurationPerspective() {
        super(UI_CONFIGURATION_PERSPECTIVE_KEY);
    }

    @Override
    public UIConfigurationPanel createNewComponent(DOMUIContext context, DOMDPSectionModel model) {
        // The current node is cast to DashboardComponentElement, so a model whose current node has
        // another type fails here with a ClassCastException.
        return new UIConfigurationPanel(context, model,
                ((DashboardComponentElement) model.getCurrentNode()).createUIConfigurationPanelConfig(),
                DOMGUIController.Mode.DPSECTION, false);
    }

    @Override
    public void cleanUpComponent(UIConfigurationPanel component) {
        // Ends the panel created by createNewComponent once the perspective discards it.
        component.kill();
    }

    @Override @NotNull
    public Data getPerspectiveTitle() {
        return UIText.DE("Ansicht");
    }
}
