package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A keyed value in the action configuration model.
 */
interface ModelValue extends Serializable {
	public Object getValue();

	public void setValue(@Nullable Object value);

	/**
	 * @param value
	 *            to set
	 * @param changedKeys
	 *            list of changed keys to add to. This value will even add dependent {@link ModelValue ModelValues}
	 */
	public void setValue(@Nullable Object value, List<String> changedKeys);

	public String modelKey();
}
