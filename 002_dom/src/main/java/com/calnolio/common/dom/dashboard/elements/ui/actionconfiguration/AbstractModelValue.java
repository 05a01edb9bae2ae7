/*
 * Base for model values that holds the fixed key and sends the plain setValue into the tracked
 * variant, passing a list nobody reads.
 */
package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

abstract class AbstractModelValue implements ModelValue {

	private final String key;

	AbstractModelValue(String key) {
		this.key = key;
	}

	@Override
	public String modelKey() {
		return key;
	}

	@Override
	public void setValue(@Nullable Object value) {
		setValue(value, new ArrayList<String>());
	}

}
