package com.calnolio.common.dom.script.xml;

import com.calnolio.common.dom.base.xml.XMLTransformerContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Special context for transformations of script XMLs.
 */
public class ScriptXMLTransformerContext implements XMLTransformerContext {

	/**
	 * Raw byte data keyed by name, filled only through addAdditionalData; a later entry with the
	 * same key replaces the earlier one.
	 */
	private final Map<String, byte[]> additionalData = new HashMap<>();
	/**
	 * Shared state between converters during one transformation, such as the lists of converted
	 * elements collected by the version 103 converters.
	 */
	private final Map<String, Object> properties = new HashMap<>();

	/**
	 * Adds additional data to the map.
	 *
	 * @param data additional data to add
	 */
	public void addAdditionalData(Map<String, byte[]> data) {
		additionalData.putAll(data);
	}

	/**
	 * @return additional data stored in this context
	 */
	public Map<String, byte[]> getAdditionalDataMap() {
		// Returns the live map, so changes made by the caller are visible in this context.
		return additionalData;
	}

	/**
	 * Sets a property in the context.
	 *
	 * @param key   identifier
	 * @param value value of the property
	 */
	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	/**
	 * Returns a property with the given key from the context.
	 * This method does not perform a type check so make sure to cast the result properly!
	 *
	 * @param key identifier
	 * @param <T> expected type of the property
	 * @return value of the property
	 */
	@SuppressWarnings("unchecked")
	public <T> T getProperty(String key) {
		// Returns null for an unknown key; a wrong expected type only fails later, at the caller's
		// cast.
		return (T) properties.get(key);
	}

}
