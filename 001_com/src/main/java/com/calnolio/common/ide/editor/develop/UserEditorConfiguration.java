/*
 * Stores the five user editor settings in one MapPanelModel keyed by the PROPERTY_ constants, and
 * the settings form fields bind to that model directly. Values are kept as Bool and Int32 plus the
 * ThemeStyle enum. loadSettings and saveSettings convert between the model and a settings map, in
 * which the theme travels as a Name. set copies all five keys from another model, which is how the
 * dialog and the manager exchange values, and property listeners are registered on the model's
 * change facade.
 */
package com.calnolio.common.ide.editor.develop;

import com.calnolio.common.ide.editor.text.ThemeStyle;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lisa.panelwidgets.MapPanelModel;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.UnicodeData;

import org.jetbrains.annotations.NotNull;

public class UserEditorConfiguration {
    public static final String PROPERTY_MARK_OCCURRENCES = "propertyMarkOccurrences";
    public static final String PROPERTY_THEME_STYLE = "propertyThemeStyle";
    public static final String PROPERTY_TAB_SIZE = "propertyTabSize";
    public static final String PROPERTY_CODE_FOLDING = "propertyCodeFolding";
    public static final String PROPERTY_LINE_NUMBER = "propertyLineNumber";


    /**
     * getValue is an unchecked cast of get, so a typed getter fails with ClassCastException at the
     * caller if a key holds a value of another type.
     */
    private final PanelModel panelModel = new MapPanelModel(MapPanelModel.DEFAULT_VALUE_COMPARATOR) {
        @SuppressWarnings("unchecked")
        @Override
        public <T> T getValue(String key) {
            return (T) get(key);
        }
    };

    UserEditorConfiguration() {
        // All five keys get values here, before any settings are loaded.
        resetDefaults();
    }

    public void loadSettings(@NotNull Map<String, Object> settings) {
        loadValue(settings, PROPERTY_MARK_OCCURRENCES, Bool.FALSE);
        // getOrDefault uses the default only when the key is absent; a key mapped to null stores
        // null in the model.
        loadValue(settings, PROPERTY_TAB_SIZE, Int32.valueOf(2));
        loadValue(settings, PROPERTY_CODE_FOLDING, Bool.TRUE);
        loadValue(settings, PROPERTY_LINE_NUMBER, Bool.TRUE);
        // A missing theme becomes Name.NIL, and toEnumOrDefault is given IDEA as the fallback. The
        // value is cast to UnicodeData, so a stored theme must be text data such as the Name
        // written by saveSettings.
        panelModel.set(PROPERTY_THEME_STYLE, PropertyData.toEnumOrDefault((UnicodeData)Optional.ofNullable(settings.get(PROPERTY_THEME_STYLE)).orElse(Name.NIL), ThemeStyle.IDEA));
    }

    public void saveSettings(@NotNull Map<String, Object> settings) {
        saveValue(settings, PROPERTY_MARK_OCCURRENCES);
        saveValue(settings, PROPERTY_TAB_SIZE);
        saveValue(settings, PROPERTY_CODE_FOLDING);
        saveValue(settings, PROPERTY_LINE_NUMBER);
        // The enum is stored as a Name so the map holds only Data values, which the casts in
        // EditorManager's export rely on.
        settings.put(PROPERTY_THEME_STYLE, PropertyData.toName(panelModel.<ThemeStyle>getValue(PROPERTY_THEME_STYLE)));
    }



    Bool getMarkOccurrences() {
        return panelModel.getValue(PROPERTY_MARK_OCCURRENCES);
    }

    ThemeStyle getThemeStyle() {
        return panelModel.getValue(PROPERTY_THEME_STYLE);
    }

    Int32 getTabSize() {
        return panelModel.getValue(PROPERTY_TAB_SIZE);
    }

    Bool getCodeFolding() {
        return panelModel.getValue(PROPERTY_CODE_FOLDING);
    }

    Bool getLineNumber() {
        return panelModel.getValue(PROPERTY_LINE_NUMBER);
    }

    /**
     * These are the same defaults loadSettings uses for absent keys: occurrence marking off, tab
     * size 2, folding and line numbers on, theme IDEA.
     */
    void resetDefaults() {
        panelModel.set(PROPERTY_MARK_OCCURRENCES, Bool.FALSE);
        panelModel.set(PROPERTY_THEME_STYLE, ThemeStyle.IDEA);
        panelModel.set(PROPERTY_TAB_SIZE, Int32.valueOf(2));
        panelModel.set(PROPERTY_CODE_FOLDING, Bool.TRUE);
        panelModel.set(PROPERTY_LINE_NUMBER, Bool.TRUE);
    }

    public PanelModel getPanelModel() {
        return panelModel;
    }

    /**
     * Copies exactly these five keys; any other keys in the given model are ignored.
     */
    public void set(PanelModel panelModel) {
        copyFrom(panelModel, Arrays.asList(PROPERTY_MARK_OCCURRENCES, PROPERTY_THEME_STYLE, PROPERTY_TAB_SIZE, PROPERTY_CODE_FOLDING, PROPERTY_LINE_NUMBER));
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(propertyName, listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        panelModel.getPropertyChangeFacade().removePropertyChangeListener(listener);
    }

    private void loadValue(Map<String, Object> settings, String key, Object defaultValue) {
        panelModel.set(key, settings.getOrDefault(key, defaultValue));
    }

    private void saveValue(Map<String, Object> settings, String key) {
        settings.put(key, panelModel.getValue(key));
    }

    private void copyFrom(PanelModel panelModel, List<String> keys) {
        // The parameter shadows the field, so this.panelModel is the target and the argument is
        // the source. Swapping them would copy in the wrong direction.
        keys.forEach(key -> this.panelModel.set(key, panelModel.get(key)));
    }

}
