package com.calnolio.lisa.applicationframe.toolbar;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup}. */
public class ToolBarGroup {
}
