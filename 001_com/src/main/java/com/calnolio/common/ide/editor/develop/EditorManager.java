/*
 * Owns the IDE-wide editor settings as one UserEditorConfiguration and moves them between three
 * places: the IDEUserSettings map, an XML element, and the settings dialog. The dialog hands its
 * edited copy back through applyConfiguration. Export and saveSettings push the model values into
 * the map. loadSettings and import pull values into the model, and import supplies defaults for
 * entries absent from the XML.
 */
package com.calnolio.common.ide.editor.develop;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEManager;
import com.calnolio.common.ide.IDEUserSettings;
import com.calnolio.common.ide.editor.text.ThemeStyle;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.util.PropertyXML;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class EditorManager implements IDEManager {
    /**
     * Its constructor fills defaults, so the getters have values before any settings are loaded.
     */
    private final UserEditorConfiguration userConfiguration = new UserEditorConfiguration();
    private final IDEContext ideContext;

    private final static String settingsVersion = "1.0";

    public EditorManager(IDEContext ideContext) {
        this.ideContext = ideContext;
    }

    @Override
    public void exportPropertySettings(LNElement element) {
        final Map<String, Object> editorSettings = ideContext.getIdeUserSettings().getEditorSettings();
        // Writing the model into the map first makes the map current. The XML writes below read
        // from the map, not the model, so skipping this step would export stale values.
        userConfiguration.saveSettings(editorSettings);

        // Each value is cast to Data. The theme entry is a Name, because saveSettings converts the
        // enum before storing it.
        PropertyXML.setData(element, UserEditorConfiguration.PROPERTY_MARK_OCCURRENCES, (Data)editorSettings.get(UserEditorConfiguration.PROPERTY_MARK_OCCURRENCES));
        PropertyXML.setData(element, UserEditorConfiguration.PROPERTY_TAB_SIZE, (Data)editorSettings.get(UserEditorConfiguration.PROPERTY_TAB_SIZE));
        PropertyXML.setData(element, UserEditorConfiguration.PROPERTY_CODE_FOLDING, (Data)editorSettings.get(UserEditorConfiguration.PROPERTY_CODE_FOLDING));
        PropertyXML.setData(element, UserEditorConfiguration.PROPERTY_LINE_NUMBER, (Data)editorSettings.get(UserEditorConfiguration.PROPERTY_LINE_NUMBER));
        PropertyXML.setData(element, UserEditorConfiguration.PROPERTY_THEME_STYLE, (Data)editorSettings.get(UserEditorConfiguration.PROPERTY_THEME_STYLE));

    }

    @Override
    public void importPropertySettings(LNElement element, String version) throws IOException {
        // A fresh map is filled here, so an import leaves the user-settings map untouched and only
        // the model changes.
        Map<String, Object> editorSettings = new HashMap<>();

        // Import defaults to marking occurrences off, as resetDefaults does.
        editorSettings.put(UserEditorConfiguration.PROPERTY_MARK_OCCURRENCES, PropertyXML.getDataOrDefault(Bool.TYPE, element, UserEditorConfiguration.PROPERTY_MARK_OCCURRENCES, Bool.FALSE));
        editorSettings.put(UserEditorConfiguration.PROPERTY_TAB_SIZE, PropertyXML.getDataOrDefault(Int32.TYPE, element, UserEditorConfiguration.PROPERTY_TAB_SIZE, Int32.valueOf(2)));
        editorSettings.put(UserEditorConfiguration.PROPERTY_CODE_FOLDING, PropertyXML.getDataOrDefault(Bool.TYPE, element, UserEditorConfiguration.PROPERTY_CODE_FOLDING, Bool.TRUE));
        editorSettings.put(UserEditorConfiguration.PROPERTY_LINE_NUMBER, PropertyXML.getDataOrDefault(Bool.TYPE, element, UserEditorConfiguration.PROPERTY_LINE_NUMBER, Bool.TRUE));
        // The theme is read as a Name and defaults to the name of IDEA; loadSettings turns it back
        // into the enum.
        editorSettings.put(UserEditorConfiguration.PROPERTY_THEME_STYLE, PropertyXML.getDataOrDefault(Name.TYPE, element, UserEditorConfiguration.PROPERTY_THEME_STYLE, PropertyData.toName(ThemeStyle.IDEA)));

        // Every key is put into the map above, so loadSettings does not fall back to its
        // absent-key defaults here.
        userConfiguration.loadSettings(editorSettings);

    }

    @Override
    public String getSettingsVersion() {
        return settingsVersion;
    }

    @Override
    public void loadSettings(@NotNull IDEUserSettings settings) {
        final Map<String, Object> editorSettings = settings.getEditorSettings();
        userConfiguration.loadSettings(editorSettings);
    }

    @Override
    public void saveSettings(@NotNull IDEUserSettings settings) {
        final Map<String, Object> editorSettings = settings.getEditorSettings();
        userConfiguration.saveSettings(editorSettings);
    }

    public UserEditorConfiguration getUserConfiguration() {
        return userConfiguration;
    }

    void applyConfiguration(UserEditorConfiguration config) {
        // Copies the five keys from the dialog's model into this manager's model and leaves the
        // passed configuration as it is.
        userConfiguration.set(config.getPanelModel());
    }

}
