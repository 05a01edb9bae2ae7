package com.calnolio.lisa.widgets.splitpane;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane}. */
public class LeftRightSplitPane implements ln.ui_x.XComponent {
}
