/*
 * Builds a scene element the same way a panel is built and changes only the container that lays
 * out its children, which is a ScenePanel instead of the panel default.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.DashboardContainerElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.widgets.UIContainer;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;

public class SceneBuilder extends PanelBuilder {

    public SceneBuilder(SceneElement element) {
        super(element);
    }

    @Override
    protected UIContainer<DashboardContainerElement> createUIContainer(DashboardUIContext dashboardUIContext, LNPanel panel, FormLayout layout, DashboardContainerElement panelElement, UIContainer.Layouter baseComponentLayouter, UIComponentLayoutConfiguration configuration) {
        // Casts panelElement to SceneElement, so the element must be a scene; every other argument
        // passes unchanged to ScenePanel.createScenePanel.
        return ScenePanel.createScenePanel(dashboardUIContext, panel, layout, (SceneElement) panelElement, baseComponentLayouter, configuration);
    }
}
