package com.calnolio.lisa.widgets.borders;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.borders.EmptyFormPanelBorder}. */
public class EmptyFormPanelBorder {
}
