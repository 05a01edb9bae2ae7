package com.calnolio.common.ide.externaleditor.fileinfo;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A description for a file.
 */
public class FileMetaInfo {

	private final Map<String, String> properties = new HashMap<>();
	private final UUID uuid;

	/**
	 * Creates the meta info
	 */
	public FileMetaInfo(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Creates the meta info
	 */
	public FileMetaInfo(UUID uuid, Map<String, String> properties) {
		this(uuid);
		// Entries are copied into this instance's own map, so later changes to the passed map do
		// not affect this meta info.
		this.properties.putAll(properties);
	}

	/**
	 * Returns the uuid of this meta info
	 */
	public UUID getUUID() {
		return uuid;
	}

	/**
	 * Returns the property with the given key
	 */
	@Nullable
	public String getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Set a property.
	 */
	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * Returns the live internal map rather than a copy, so callers in this package can change the
	 * properties directly.
	 */
	Map<String, String> getProperties() {
		return properties;
	}
}
