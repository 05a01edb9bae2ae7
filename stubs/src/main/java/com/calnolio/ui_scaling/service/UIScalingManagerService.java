package com.calnolio.ui_scaling.service;

import com.calnolio.ui_scaling.dto.UIScaleContext;

/** Stands in for the framework type {@code com.calnolio.ui_scaling.service.UIScalingManagerService}. The UI runs at scale 1. */
public class UIScalingManagerService {

	private static final UIScaleContext DEFAULT = new UIScaleContext(1.0);

	private UIScalingManagerService() {
	}

	public static UIScaleContext getDefaultUIScaleContext() {
		return DEFAULT;
	}
}
