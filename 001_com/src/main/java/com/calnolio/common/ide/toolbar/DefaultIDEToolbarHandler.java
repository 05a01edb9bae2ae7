/*
 * Keeps the ordered list of toolbar action IDs and converts it to and from an XML string stored
 * under the persistentToolBarConfig key. saveToolbar writes each ID as an ActionElement with an
 * actionID attribute inside a ToolBarElements element, and loadToolbar reads those elements back
 * and appends their IDs to the list. Settings export and import go through these same two methods,
 * so both paths share one format; import clears the list first because loadToolbar only appends.
 * An empty or missing config loads the default toolbar instead.
 */
package com.calnolio.common.ide.toolbar;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.menu.settings.ImportExportSettingsSupport;
import com.calnolio.common.ide.util.PropertyXML;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class DefaultIDEToolbarHandler implements IDEToolbarHandler, ImportExportSettingsSupport {

    /**
     * Returned by getSettingsVersion; importPropertySettings does not consult the version it is
     * given.
     */
    private static final String SETTINGS_VERSION = "1.0";
    public static final String PROPERTY_PERSISTENT_TOOL_BAR_CONFIG = "persistentToolBarConfig";

    /**
     * State shared by every method here; getToolbarActions hands out this same list object, so
     * callers see later loads and replacements.
     */
    private final WList<String> toolbarActions = WList.of();


    @Override
    public void exportPropertySettings(LNElement element) {
        // A scratch map lets export reuse saveToolbar, and only the one key that saveToolbar
        // writes is copied to the element.
        Map<String, Object> settings = new HashMap<>();
        saveToolbar(settings);
        PropertyXML.setString(element, PROPERTY_PERSISTENT_TOOL_BAR_CONFIG, (String) settings.get(PROPERTY_PERSISTENT_TOOL_BAR_CONFIG));
    }


    @Override
    public void importPropertySettings(LNElement element, String version) throws IOException {
        Map<String, Object> settings = new HashMap<>();
        // A missing property reads as the empty string, which loadToolbar turns into the default
        // actions.
        settings.put(PROPERTY_PERSISTENT_TOOL_BAR_CONFIG, XMLUtil.getString(element, PROPERTY_PERSISTENT_TOOL_BAR_CONFIG, ""));

        // Remove the current actions before loading the imported ones
        this.toolbarActions.clear();

        loadToolbar(settings);
    }


    @Override
    public String getSettingsVersion() {
        return SETTINGS_VERSION;
    }


    @Override
    public void setToolbarActions(ObjectIterable<String> toolbarActions) {
        // Replaces the contents, unlike loadToolbar, which appends.
        this.toolbarActions.clear().injectAll(toolbarActions);
    }


    @Override
    public RList<String> getToolbarActions(IDEContext context) {
        return this.toolbarActions;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void loadToolbar(Map<String, Object> settings) {
        final String persistentToolBarConfig = (String) settings.get(PROPERTY_PERSISTENT_TOOL_BAR_CONFIG);
        // An empty config falls back to the defaults; for example, importing an element with no
        // stored value yields the twelve-entry default list, separators included.
        if (!StringUtil.isEmpty(persistentToolBarConfig)) {
            try {
                final LNElement containerElement = XMLUtil.transformStringToXMLElement(persistentToolBarConfig);
                List<LNElement> actionElements = containerElement.getChildren("ActionElement");
                for (LNElement element : actionElements) {
                    String actionID = XMLUtil.getString(element, "actionID");
                    this.toolbarActions.inject(actionID);
                }
            } catch (IOException ex) {
                // Ignore
            }
        } else {
            this.toolbarActions.injectAll(getDefaultToolbarActions());
        }
    }


    @Override
    public void saveToolbar(Map<String, Object> settings) {
        // The element and attribute names written here must match the ones loadToolbar reads back.
        final LNElement containerElement = new LNElement("ToolBarElements");
        for (String actionID : this.toolbarActions) {
            final LNElement actionElement = new LNElement("ActionElement");
            actionElement.setAttribute("actionID", XMLUtil.toString(actionID));
            containerElement.addChild(actionElement);
        }
        settings.put(PROPERTY_PERSISTENT_TOOL_BAR_CONFIG, XMLUtil.transformXMLElementToString(containerElement));
    }


    @Override
    public IList<String> getDefaultToolbarActions() {
        // SEPARATOR_KEY entries mark separator positions, splitting the twelve entries into four
        // groups of actions.
        return IList.of(
                "ACTION_UNDO",
                "ACTION_REDO",
                SEPARATOR_KEY,
                "ACTION_COMPILE_PROJECT",
                "SELECT_MAIN_CLASS",
                "ACTION_RUN_PROCESS",
                "ACTION_DEBUG_PROCESS",
                SEPARATOR_KEY,
                "ACTION_NAVIGATE_BACK",
                "ACTION_NAVIGATE_NEXT",
                SEPARATOR_KEY,
                "ACTION_GLOBAL_HELP"
        );
    }
}
