/*
 * Marks value source configurations that expose an FI category container, which implementations
 * may return as null.
 */
package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;

import org.jetbrains.annotations.Nullable;

public interface FIValueSourceConfigurationCapable extends ValueSourceConfiguration {
	@Nullable
	FICategoryContainer getFiCategoryContainer();
}
