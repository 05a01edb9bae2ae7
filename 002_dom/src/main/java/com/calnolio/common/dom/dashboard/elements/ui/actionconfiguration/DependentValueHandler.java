/*
 * Holds one keyed model value together with its starting value as a default. When the tracked
 * setter really changes the value, each dependent handler is reset to its own default. The key of
 * each dependent is reported as changed, even when that reset leaves its value the same.
 */
package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import java.util.ArrayList;
import java.util.List;

import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

class DependentValueHandler extends AbstractModelValue {

	private final Object defaultValue;

	private Object value = null;
	private final DependentValueHandler[] dependents;

	public DependentValueHandler(String key, Object value, DependentValueHandler... dependents) {
		super(key);
		this.value = value;
		this.dependents = dependents;
		this.defaultValue = value;
	}

	@Override
	public Object getValue() {
		return this.value;
	}

	/**
	 * This override skips the inherited routing and only assigns, so there is no equality check,
	 * no dependent reset and no changed key.
	 */
	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public void setValue(@Nullable Object value, List<String> changedKeys) {
		if (!Util.equals(this.value, value)) {
			this.value = value;
			changedKeys.add(modelKey());
			if (dependents != null) {
				for (DependentValueHandler dependent : dependents) {
					dependent.init();
					changedKeys.add(dependent.modelKey());
				}
			}
		}
	}

	/**
	 * Goes back to the default through the tracked setter, so this handler's own dependents are
	 * also reset; their keys go into a new list that is never returned.
	 */
	public void init() {
		setValue(defaultValue, new ArrayList<String>());
	}
}
