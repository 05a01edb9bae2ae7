package com.calnolio.lisa.applicationframe.toolbar;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel}. */
public class ToolBarPanel {
}
