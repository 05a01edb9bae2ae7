package com.calnolio.common.ide.viewsettings;

import com.calnolio.common.ide.IDEManager;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDEUserSettings;
import com.calnolio.common.ide.util.PropertyXML;

import java.io.IOException;
import java.util.Map;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of an IDEManager that is responsible for the global view settings in the IDE.
 * These include the visibility of the toolbar and the status bar, as well as the maximum number of tabs within
 * the detail panel that the IDE should allow for.
 */
public class ViewConfigurationManager implements IDEManager
{
    /** The default maximum tabs limit */
    public static final int DEFAULT_MAXIMUM_TABS_LIMIT = 10;

    // XML settings constants
    public static final String PROPERTY_VIEW_SHOW_TOOLBAR = "propertyViewShowToolbar";
    public static final String PROPERTY_VIEW_SHOW_STATUSBAR = "propertyViewShowStatusbar";
    public static final String PROPERTY_VIEW_OPEN_TABS_LIMIT = "propertyViewOpenTabsLimit";

    // modify for changes in the settings version of the application
    private static final String SETTINGS_VERSION = "1.0";

    // state
    private boolean showToolbar = true;
    private boolean showStatusbar = true;
    private int openTabsLimit = DEFAULT_MAXIMUM_TABS_LIMIT;

    // services
    private IDEPanel idePanel;

    /**
     * Creates this manager.
     */
    public ViewConfigurationManager(IDEPanel idePanel)
    {
        // Every setter calls into this panel, so it must be non-null before any setting is loaded
        // or imported.
        this.idePanel = idePanel;
    }

    @Override
    public void exportPropertySettings(LNElement parentNode)
    {
        PropertyXML.setBoolean(parentNode, PROPERTY_VIEW_SHOW_TOOLBAR, showToolbar);
        PropertyXML.setBoolean(parentNode, PROPERTY_VIEW_SHOW_STATUSBAR, showStatusbar);
        PropertyXML.setInteger(parentNode, PROPERTY_VIEW_OPEN_TABS_LIMIT, openTabsLimit);
    }

    @Override
    public String getSettingsVersion()
    {
        return SETTINGS_VERSION;
    }

    @Override
    public void importPropertySettings(LNElement parentNode, String s) throws IOException
    {
        // Missing entries fall back to the same defaults the fields start with. Every setter
        // refreshes the panel, so one import triggers several refreshes.
        setShowToolbar(XMLUtil.getBoolean(parentNode, PROPERTY_VIEW_SHOW_TOOLBAR, true));
        setShowStatusbar(XMLUtil.getBoolean(parentNode, PROPERTY_VIEW_SHOW_STATUSBAR, true));
        setOpenTabsLimit(XMLUtil.getInteger(parentNode, PROPERTY_VIEW_OPEN_TABS_LIMIT, DEFAULT_MAXIMUM_TABS_LIMIT));
    }

    @Override
    public void loadSettings(@NotNull IDEUserSettings ideUserSettings)
    {
        Map<String, Object> settingsMap = ideUserSettings.getViewSettings();

        // The casts unbox stored values. An entry of another type throws ClassCastException. A key
        // mapped to null throws NullPointerException, because getOrDefault returns that null
        // rather than the default.
        setShowToolbar((boolean) settingsMap.getOrDefault(PROPERTY_VIEW_SHOW_TOOLBAR, true));
        setShowStatusbar((boolean) settingsMap.getOrDefault(PROPERTY_VIEW_SHOW_STATUSBAR, true));
        setOpenTabsLimit((int) settingsMap.getOrDefault(PROPERTY_VIEW_OPEN_TABS_LIMIT, DEFAULT_MAXIMUM_TABS_LIMIT));
    }

    @Override
    public void saveSettings(@NotNull IDEUserSettings ideUserSettings)
    {
        saveSettings(ideUserSettings.getViewSettings());
    }

    public void saveSettings(@NotNull Map<String, Object> settings)
    {
        // The keys and value types written here must match what loadSettings reads and casts back.
        settings.put(PROPERTY_VIEW_SHOW_TOOLBAR, showToolbar);
        settings.put(PROPERTY_VIEW_SHOW_STATUSBAR, showStatusbar);
        settings.put(PROPERTY_VIEW_OPEN_TABS_LIMIT, openTabsLimit);
    }

    public boolean isShowToolbar()
    {
        return showToolbar;
    }

    public void setShowToolbar(boolean showToolbar)
    {
        this.showToolbar = showToolbar;

        //changes are propagated to the ui
        idePanel.updateToolbarPanel();
        // The detail panel perspective is refreshed after each of the three setting changes, not
        // only the tab limit.
        idePanel.getDetailPanelPerspective().update();
    }

    public boolean isShowStatusbar()
    {
        return showStatusbar;
    }

    public void setShowStatusbar(boolean showStatusbar)
    {
        this.showStatusbar = showStatusbar;

        //changes are propagated to the ui
        idePanel.updateStatusBar();
        idePanel.getDetailPanelPerspective().update();
    }

    public int getOpenTabsLimit()
    {
        return this.openTabsLimit;
    }

    public void setOpenTabsLimit(int openTabsLimit)
    {
        // The value is stored as given, with no range check; the settings section limits its input
        // to 1 to 100.
        this.openTabsLimit = openTabsLimit;

        //changes are propagated to the ui
        idePanel.getDetailPanelPerspective().update();
    }
}
