package com.calnolio.lisa.widgets.layout;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout}. */
public class VerticalFormFlowLayout {
}
