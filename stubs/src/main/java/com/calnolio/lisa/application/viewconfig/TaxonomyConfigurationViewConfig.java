package com.calnolio.lisa.application.viewconfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ln.base_data.other.UUID;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.TaxonomyConfigurationViewConfig}.
 * <p>
 * The view settings of the taxonomy sections: property maps per section, and settings per element (by its UUID) kept
 * inside such maps.
 */
public class TaxonomyConfigurationViewConfig {

	private final Map<String, Map<String, Object>> sections = new LinkedHashMap<>();

	/** @return the (changeable) properties of section {@code key} */
	public Map<String, Object> getSectionProperties(String key) {
		return sections.computeIfAbsent(key, k -> new HashMap<>());
	}

	/** Stores {@code value} as setting {@code key} of the element {@code elementID} in {@code viewProperties}. */
	public static void saveProperty(Map<String, Object> viewProperties, UUID elementID, String key, Object value) {
		viewProperties.put(propertyKey(elementID, key), value);
	}

	/** @return setting {@code key} of the element {@code elementID} from {@code viewProperties}, or null */
	public static Object loadProperty(Map<String, Object> viewProperties, UUID elementID, String key) {
		return viewProperties.get(propertyKey(elementID, key));
	}

	private static String propertyKey(UUID elementID, String key) {
		return elementID.encode() + "." + key;
	}

	Map<String, Object> toMap() {
		return new LinkedHashMap<>(sections);
	}

	@SuppressWarnings("unchecked")
	void fromMap(Map<String, Object> stored) {
		for (Map.Entry<String, Object> e : stored.entrySet()) {
			if (e.getValue() instanceof Map) {
				sections.put(e.getKey(), new HashMap<>((Map<String, Object>) e.getValue()));
			}
		}
	}
}
