package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.PaintableColor}. */
public class PaintableColor {
}
