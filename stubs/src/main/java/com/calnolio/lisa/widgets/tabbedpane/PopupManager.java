package com.calnolio.lisa.widgets.tabbedpane;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.tabbedpane.PopupManager}. */
public class PopupManager {
}
