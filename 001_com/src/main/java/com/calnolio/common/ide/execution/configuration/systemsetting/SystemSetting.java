package com.calnolio.common.ide.execution.configuration.systemsetting;

import com.calnolio.common.ide.action.ComplexProperty;

/**
 * System setting for a concrete, definite data type.
 * <p>
 * Each system setting is associated with its corresponding {@link SystemVariableType} or
 * {@link SystemTableType}. This allows to perform type assertions on the values.
 */
public interface SystemSetting<T extends SystemSetting<T, K, D>, K, D> extends ComplexProperty<T> {
	/**
	 * The type of system setting this setting has.
	 */
	K getType();

	/**
	 * Gets the value of this setting.
	 */
	D getValue();

	/**
	 * Assigns a new value to this setting.
	 */
	void setValue(D value);
	
	/**
	 * Gets whether this setting currently has a definite value.
	 */
	boolean isSet();
	
	/**
	 * Produces an independent setting of the same type, so edits to the copy leave this one
	 * unchanged.
	 */
	T createCopy();
}
