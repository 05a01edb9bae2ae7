package com.calnolio.lisa.application.viewconfig;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.UserViewConfig}.
 * <p>
 * The view settings of the user that outlive a window (e.g. popup sizes), by key.
 */
public interface UserViewConfig {

	Object getProperty(String key);

	void setProperty(String key, Object value);
}
