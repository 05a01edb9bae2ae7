/*
 * Configures the script designer section base for dashboard documents. New documents start as a
 * Dashboard root, files use the lndash extension, and reading and writing go through the dashboard
 * XML stream handler. A dashboard detail panel controller and the dashboard preview dialog bounds
 * type complete the setup.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.DOMDetailPanelController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.dashboard.xml.DashboardXMLStreamHandler;
import com.calnolio.common.dom.script.DashboardDetailPanelController;
import com.calnolio.common.dom.script.ScriptDesignerSectionConfig;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;

import java.util.Collections;
import java.util.Map;

public class LNDashSectionConfig extends ScriptDesignerSectionConfig {

    public LNDashSectionConfig() {
        // The no-argument form uses an empty UI property map.
        this(Collections.<String, Object>emptyMap());
    }

    public LNDashSectionConfig(Map<String, Object> uiProperties) {
        // Application ID, section type and object ID 0 are fixed here; only the UI properties
        // vary.
        this("Application", "dashboard.lndash", 0, uiProperties);
    }

    public LNDashSectionConfig(String appID, String sectionType, long oid, Map<String, Object> uiProperties) {
        super(appID, sectionType, oid, uiProperties);
    }

    @Override
    public AbstractDOMRootNode createNewDOM() {
        return new Dashboard();
    }

    @Override
    public String getFileExtension() {
        return "lndash";
    }

    @Override
    public DialogBoundsConfig.Type getDialogType() {
        return DialogBoundsConfig.Type.DashboardPreviewDialog;
    }

    /**
     * Adds no extra buttons.
     */
    @Override
    protected void addAdditionalToolBarButtons(ToolBarGroup group, DOMExplorerDetailSection explorerDetailSection) {
    }

    @Override
    public DOMXMLStreamHandler createDOMXMLStreamHandler() {
        return new DashboardXMLStreamHandler();
    }

    @Override
    public DOMDetailPanelController createDetailPanelController() {
        return new DashboardDetailPanelController();
    }

}
