package com.calnolio.lisa.widgets.perspective;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.DefaultPerspectivePaneModel}. */
public class DefaultPerspectivePaneModel {
}
