/*
 * Holds the external editor settings (chosen editor, base directory and whether to warn before
 * overwriting files) in an in-memory panel model that UI widgets bind to, and copies them to and
 * from the IDE user settings. The constructor loads the settings into the model; widgets then edit
 * the model directly, and saveSettings writes the model back. Export and import move the same
 * three keys between the user settings and an XML element, and import reloads the model
 * afterwards. Missing or NIL values fall back to no editor, no base directory and warnings on,
 * matching resetToDefaults.
 */
package com.calnolio.common.ide.externaleditor.configuration;

import com.calnolio.common.ide.IDEUserSettings;
import com.calnolio.common.ide.externaleditor.start.ProjectGeneratorFactory.ExternalEditor;
import com.calnolio.common.ide.menu.settings.ImportExportSettingsSupport;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.util.PropertyXML;
import com.calnolio.lisa.panelwidgets.MapPanelModel;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.io.File;
import java.io.IOException;

import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class contains functionality to store and load the ExternalEditor configuration.
 * 
 */
public class ExternalEditorConfiguration implements ImportExportSettingsSupport {

    /**
     * User setting property
     */
    public static final String PROPERTY_SHOW_WARNINGS = "ExternalEditor.showWarnings";
    /**
     * User setting property
     */
    public static final String PROPERTY_BASE_DIRECTORY = "ExternalEditor.baseDirectory";
    /**
     * User setting property
     */
    public static final String PROPERTY_EXTERNAL_EDITOR = "ExternalEditor.externalEditor";
    
    /**
     * Returned by getSettingsVersion; importPropertySettings ignores the version it is given.
     */
    private static final String SETTINGS_VERSION = "1.0";

    
    /**
     * Live values keyed by the PROPERTY_ constants: a File or null for the base directory, an
     * ExternalEditor, and a Boolean; the getters cast to these types, so anything that writes to
     * this model must keep them.
     */
    private final PanelModel panelModel = new MapPanelModel(MapPanelModel.DEFAULT_VALUE_COMPARATOR);
    
    private final IDEUserSettings settings;
    

    /**
     * Constructor
     * 
     * @param settings the settings
     */
    public ExternalEditorConfiguration(final IDEUserSettings settings) {
        this.settings = settings;
        // Filling the model here means the getters' casts find values of the expected types from
        // the start.
        loadSettings(settings);
    }

    @Override
    public void exportPropertySettings(final LNElement element) {
        // Reads from the user settings rather than the panel model, so edits not yet written by
        // saveSettings are not exported.
        PropertyXML.setData(element, PROPERTY_EXTERNAL_EDITOR, settings.getValue(PROPERTY_EXTERNAL_EDITOR,
                VarChar.TYPE));
        PropertyXML.setData(element, PROPERTY_BASE_DIRECTORY, settings.getValue(PROPERTY_BASE_DIRECTORY,
                VarChar.TYPE));
        PropertyXML.setData(element, PROPERTY_SHOW_WARNINGS, settings.getValue(PROPERTY_SHOW_WARNINGS, Bool.TYPE));
    }

    @Override
    public String getSettingsVersion() {
        return SETTINGS_VERSION;
    }

    @Override
    public void importPropertySettings(final LNElement element, final String version) throws IOException {
        this.settings.putValue(
                PROPERTY_EXTERNAL_EDITOR,
                PropertyXML.getDataOrDefault(VarChar.TYPE, element, PROPERTY_EXTERNAL_EDITOR,
                        VarChar.valueOf(ExternalEditor.NONE.name())));
        // Unlike the other two keys, no default is given for the base directory.
        this.settings.putValue(PROPERTY_BASE_DIRECTORY,
                PropertyXML.getData(VarChar.TYPE, element, PROPERTY_BASE_DIRECTORY));
        this.settings.putValue(PROPERTY_SHOW_WARNINGS,
                PropertyXML.getDataOrDefault(Bool.TYPE, element, PROPERTY_SHOW_WARNINGS, Bool.TRUE));
        
        // Refreshes the panel model from the settings just written, so bound widgets and listeners
        // see the imported values.
        loadSettings(this.settings);
    }

    

    /**
     * Returns the base directory defined (null is possible).
     * 
     * @return the base directory.
     */
    @Nullable
    public File getBaseDirectory() {
        // Null when the stored setting was NIL or the model was reset or cleared through the
        // panel.
        return (File)panelModel.get(PROPERTY_BASE_DIRECTORY);
    }

    /**
     * Sets if warnings are shown.
     * 
     * @param showWarnings <code>true</code> for turning on, <code>false</code>
     *            for off.
     */
    public void setShowWarnings(final boolean showWarnings) {
        panelModel.set(PROPERTY_SHOW_WARNINGS, showWarnings);
    }

    /**
     * Returns if warnings are shown.
     * 
     * @return <code>true</code> if shown, <code>false</code> otherwise.
     */
    public boolean isShowWarnings() {
        return (Boolean)panelModel.get(PROPERTY_SHOW_WARNINGS);
    }
    
    /**
     * Returns the defined extern editor.
     * 
     * @return the external editor.
     */
    @NotNull
    public ExternalEditor getExternalEditor() {
        return (ExternalEditor) panelModel.get(PROPERTY_EXTERNAL_EDITOR);
    }
    
    
    /**
     * Package-private so the settings page and panel can bind widgets and listeners to the live
     * values.
     */
    PanelModel getPanelModel() {
        return panelModel;
    }
    
    /**
     * Each set changes the model, which notifies its listeners, so bound widgets update and the
     * settings page marks itself changed.
     */
    void resetToDefaults() {
        panelModel.set(PROPERTY_BASE_DIRECTORY, null);
        panelModel.set(PROPERTY_EXTERNAL_EDITOR, ExternalEditor.NONE);
        panelModel.set(PROPERTY_SHOW_WARNINGS, true);
    }

    void saveSettings(final IDEUserSettings settings) {
        settings.putValue(PROPERTY_EXTERNAL_EDITOR, VarChar.valueOf(getExternalEditor().name()));
        
        File baseDir = getBaseDirectory();
        // A missing directory is stored as NIL, which loadSettings turns back into null.
        settings.putValue(PROPERTY_BASE_DIRECTORY, baseDir == null ? VarChar.NIL : VarChar.valueOf(baseDir
                .getAbsolutePath()));
        settings.putValue(PROPERTY_SHOW_WARNINGS, Bool.valueOf(isShowWarnings()));
    }

    private void loadSettings(final IDEUserSettings settings) {
        VarChar externalEditor = settings.getValue(PROPERTY_EXTERNAL_EDITOR, VarChar.TYPE);
        // The stored value is the enum name written by saveSettings, and NONE is passed as the
        // fallback.
        panelModel.set(PROPERTY_EXTERNAL_EDITOR, PropertyData.toEnumOrDefault(externalEditor, ExternalEditor.NONE));
        
        VarChar projectWorkspaceRoot = settings.getValue(PROPERTY_BASE_DIRECTORY, VarChar.TYPE);
        panelModel.set(PROPERTY_BASE_DIRECTORY, projectWorkspaceRoot.isNIL() ? null : new File(projectWorkspaceRoot
                .stringValue()));
        
        Bool showWarnings = settings.getValue(PROPERTY_SHOW_WARNINGS, Bool.TYPE);
        // A NIL value counts as true, so warnings are on when the setting was never stored, e.g. a
        // NIL Bool gives true, a stored false gives false.
        panelModel.set(PROPERTY_SHOW_WARNINGS, showWarnings.isTrue() || showWarnings.isNIL());
    }


    
}
