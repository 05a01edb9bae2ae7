package com.calnolio.lisa.widgets.perspective;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.PerspectivePane}. */
public class PerspectivePane {
}
