package com.calnolio.ui_scaling.api;

import com.calnolio.ui_scaling.dto.UIScaleContext;

/** Stands in for the framework type {@code com.calnolio.ui_scaling.api.UIScaleContextAware}. */
public interface UIScaleContextAware {

	UIScaleContext getUIScaleContext();

	default void uiScaleContextChanged(UIScaleContext uiScaleContext) {
	}
}
