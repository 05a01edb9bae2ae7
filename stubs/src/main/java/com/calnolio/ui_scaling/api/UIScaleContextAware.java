package com.calnolio.ui_scaling.api;

/** Stands in for the framework type {@code com.calnolio.ui_scaling.api.UIScaleContextAware}. */
public interface UIScaleContextAware {
}
