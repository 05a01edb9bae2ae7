package com.calnolio.lisa.application.viewconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.DefaultUserViewConfig}.
 * <p>
 * User view settings kept in memory.
 */
public class DefaultUserViewConfig implements UserViewConfig {

	private final Map<String, Object> properties = new ConcurrentHashMap<>();

	@Override
	public Object getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public void setProperty(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}
}
