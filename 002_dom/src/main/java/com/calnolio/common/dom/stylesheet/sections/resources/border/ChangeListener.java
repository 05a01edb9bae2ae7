/*
 * Callback with one method, called with the changed value.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.border;

public interface ChangeListener<T> {
	void changed(T value);
}
