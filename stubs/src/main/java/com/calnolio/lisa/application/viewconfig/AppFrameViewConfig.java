package com.calnolio.lisa.application.viewconfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.AppFrameViewConfig}.
 * <p>
 * The view settings of an application window: single properties, and property maps per section (by key). They can be
 * written to and read back from a persistent map ({@link #storeToPersistent()}, {@link #loadFromPersistent(Map)}).
 */
public class AppFrameViewConfig {

	private static final String KEY_PROPERTIES = "properties";
	private static final String KEY_SECTIONS = "sections";
	private static final String KEY_TAXONOMY = "taxonomy";

	private final Map<String, Object> properties = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> sections = new LinkedHashMap<>();
	private final TaxonomyConfigurationViewConfig taxonomyConfigurationViewConfig = new TaxonomyConfigurationViewConfig();

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	/** @return the (changeable) properties of section {@code key}, an empty map for a new section */
	public Map<String, Object> getSectionProperties(String key) {
		return sections.computeIfAbsent(key, k -> new HashMap<>());
	}

	public void setSectionProperties(String key, Map<String, Object> sectionProperties) {
		sections.put(key, sectionProperties);
	}

	/** @return the view settings of the taxonomy (cube) sections */
	public TaxonomyConfigurationViewConfig getTaxonomyConfigurationViewConfig() {
		return taxonomyConfigurationViewConfig;
	}

	/** @return all settings as nested maps, to be stored */
	public Map<String, Object> storeToPersistent() {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put(KEY_PROPERTIES, new LinkedHashMap<>(properties));
		result.put(KEY_SECTIONS, new LinkedHashMap<>(sections));
		result.put(KEY_TAXONOMY, taxonomyConfigurationViewConfig.toMap());
		return result;
	}

	/** Reads back what {@link #storeToPersistent()} wrote. */
	@SuppressWarnings("unchecked")
	public void loadFromPersistent(Map<String, Object> stored) {
		Object p = stored.get(KEY_PROPERTIES);
		if (p instanceof Map) {
			properties.putAll((Map<String, Object>) p);
		}
		Object s = stored.get(KEY_SECTIONS);
		if (s instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) s).entrySet()) {
				if (e.getValue() instanceof Map) {
					sections.put(e.getKey(), new HashMap<>((Map<String, Object>) e.getValue()));
				}
			}
		}
		Object t = stored.get(KEY_TAXONOMY);
		if (t instanceof Map) {
			taxonomyConfigurationViewConfig.fromMap((Map<String, Object>) t);
		}
	}
}
