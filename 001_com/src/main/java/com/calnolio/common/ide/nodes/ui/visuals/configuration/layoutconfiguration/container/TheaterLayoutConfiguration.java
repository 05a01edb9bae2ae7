/*
 * Acts as the theater node's layout configuration and implements the dashboard theater
 * configuration on top of the inherited layout settings. Both constructors pass straight to the
 * parent. The one-argument form starts with no text, and the three-argument form restores saved
 * settings from an import handler and property map. The methods from TheaterConfiguration return
 * fixed values and read nothing from the owning TheaterVisualNode.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.container;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.pane.TheaterVisualNode;

import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.configuration.TheaterConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class TheaterLayoutConfiguration extends AbstractLayoutConfiguration<TheaterVisualNode> implements TheaterConfiguration {
    public TheaterLayoutConfiguration(TheaterVisualNode owner) {
        super(owner, TextType.NO_TEXT);
    }

    /**
     * The owner is already typed as TheaterVisualNode, so unlike the box configuration no cast is
     * needed here.
     */
    public TheaterLayoutConfiguration(@NotNull TheaterVisualNode owner,
                                      ImportHandler importHandler,
                                      Map<String, Data> propertyMap) {
        super(owner, importHandler, propertyMap);
    }

    public DashboardDataKey getStageDashboardKey(DashboardPanel.DashboardPanelConfig dashboardPanelConfig) {
        return null;
    }

    @Override
    public boolean isUseSceneReference() {
        return false;
    }

    @Override
    public DashboardElement<? extends SceneConfiguration> getInitialSceneReference(DashboardContext dashboardContext) {
        return null;
    }
}
