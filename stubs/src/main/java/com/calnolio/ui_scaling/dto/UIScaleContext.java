package com.calnolio.ui_scaling.dto;

/** Stands in for the framework type {@code com.calnolio.ui_scaling.dto.UIScaleContext}. */
public class UIScaleContext {
}
