package com.calnolio.lisa.widgets.borders;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.borders.DefaultFormPanelBorder}. */
public class DefaultFormPanelBorder {
}
