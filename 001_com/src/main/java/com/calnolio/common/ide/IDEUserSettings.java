/*
 * Holds an IDE user's settings as one mutable map, stored in and read from a larger settings map
 * under a single fixed key. Typed getters create each sub-collection (breakpoints, search, editor,
 * template, view, perspective and navigation-point settings) on first access. They return the live
 * instance, so changes made through it go straight into the settings. Scalar values are kept as
 * encoded strings by putValue and decoded on read.
 */
package com.calnolio.common.ide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableRow;
import ln.base_data.other.UUID;
import ln.base_encode.DecodingException;

import org.jetbrains.annotations.NotNull;

public class IDEUserSettings {

	private static final String userSettingsKey = "USER_SETTINGS";

	private static final String perspectivePaneSettingsKey = "PERSPECTIVE_PANE_SETTINGS";
	private static final String storedPerspectivesKey = "storedPerspectives";
	private static final String navigationPointSettingsKey = "NAVIGATION_POINT_SETTINGS";

	private static final String breakPointsKey = "BreakPoints";

	private static final String searchSettingsKey = "searchSettings";
	private static final String editorSettingsKey = "editorSettings";
	public static final String  TEMPLATE_SETTINGS = "templateSettings";
	private static final String viewSettingsKey = "viewSettings";

    /**
     * The only state; lists and maps returned by the getters are entries of this map, not copies.
     */
    final private Map<String, Object> settings = new HashMap<>();

    public IDEUserSettings() {
	}

    public IDEUserSettings(Map<String, Object> settings) {

		if( settings!= null ){
			// Copies only the entries nested under the user-settings key; without that key the
			// settings stay empty, and a value that is not a Map fails the cast.
			Map<String, Object> tmp_settings = (Map<String, Object>) settings.getOrDefault(userSettingsKey, Collections.emptyMap());
			this.settings.putAll(tmp_settings);
		}

	}

	public void storeUserSettings( Map<String, Object> settingsMap ){
		// Stores the live map, not a copy, so later changes to this object show up in settingsMap.
		settingsMap.put(userSettingsKey, this.settings);
	}

	public void loadUserSettings( Map<String, Object> settingsMap ){
		Map<String, Object> userSettingsMap = (Map<String, Object>) settingsMap.get(userSettingsKey);
		// A missing entry keeps the current settings; otherwise they are replaced wholesale, not
		// merged.
		if (userSettingsMap != null) {
			settings.clear();
			settings.putAll(userSettingsMap);
		}
	}

    /**
     * Determines if user settings contain an entry for the name key.
     * @param key Name key for selecting the user settings from the userSettingsMap.
     * @return true if an entry exists for the key
     */
	public boolean hasSettings(String key) {
    	return settings.containsKey(key);
	}

    public List<ReadableRow> getBreakPoints(){
        // Created and stored on first call, so callers can add breakpoints to the returned list
        // directly.
        List<ReadableRow> breakpoints = (List<ReadableRow>) settings.get( breakPointsKey );
        if( breakpoints == null ){
            breakpoints = new ArrayList<>();
            settings.put( breakPointsKey, breakpoints );
        }
        return breakpoints;
    }

	public Map<String,Object> getSearchSettings() {
		return computeIfAbsentSettings( searchSettingsKey );
	}

	public Map<String,Object> getEditorSettings() {
		return computeIfAbsentSettings( editorSettingsKey );
	}

	public Map<String,Object> getTemplateSettings() {
		return computeIfAbsentSettings( TEMPLATE_SETTINGS );
	}

	public Map<String,Object> getViewSettings() {
		return computeIfAbsentSettings( viewSettingsKey );
	}

	public Map<String, Object> getPerspectivePaneSettings(){
		if (!settings.containsKey(perspectivePaneSettingsKey)){
			settings.put(perspectivePaneSettingsKey, new HashMap<String, Object>());
		}
		return (Map<String, Object>) settings.get(perspectivePaneSettingsKey);
	}

	public List<String> getTotalStoredPerspectives(){
		if (!settings.containsKey(storedPerspectivesKey)) {
			settings.put(storedPerspectivesKey, new ArrayList<String>());
		}
		return (List<String>) settings.get(storedPerspectivesKey);
	}

	public Map<Integer,UUID> getNavigationPoints(){
		if (!settings.containsKey(navigationPointSettingsKey)) {
            settings.put(navigationPointSettingsKey, new HashMap<Integer,UUID>());
        }
		return (Map<Integer,UUID>) settings.get(navigationPointSettingsKey);
	}

	public void putValue( @NotNull String key, @NotNull Data value ){
		// Kept as the value's encoded string, which getValueOrDefault decodes again.
		settings.put(key, value.encode());
	}

	@NotNull
	public <T extends Data> T getValue(String key, @NotNull DataType<T> dataType ){
		// A missing or undecodable value comes back as the type's NIL value, not null.
		return getValueOrDefault(key, dataType, dataType.NIL() );
	}

	@NotNull
	public <T extends Data> T getValueOrDefault(String key, @NotNull DataType<T> dataType, @NotNull T defaultValue ){
		Object obj = settings.get( key );
		// Anything that is not a String, such as a missing key or a map stored under the same key,
		// yields the default, and so does a string that fails to decode.
		if( obj instanceof String ){
			String data = (String) obj;
			try {
				return dataType.decode(data);
			} catch (DecodingException e) {
				// Fall through and return default
			}
		}
		return defaultValue;
	}

	public <T extends Map> T computeIfAbsentSettings(String tableName){
		// Creates and stores an empty HashMap under tableName on first use, then returns the
		// stored map.
		return (T) settings.computeIfAbsent(tableName, k -> new HashMap<String,Object>() );
	}
}
