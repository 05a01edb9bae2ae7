package com.calnolio.ui_scaling.service;

/** Stands in for the framework type {@code com.calnolio.ui_scaling.service.UIScalingManagerService}. */
public class UIScalingManagerService {
}
