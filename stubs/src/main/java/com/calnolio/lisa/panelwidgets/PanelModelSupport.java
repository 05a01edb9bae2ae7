package com.calnolio.lisa.panelwidgets;

/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelModelSupport}. */
public class PanelModelSupport {
}
