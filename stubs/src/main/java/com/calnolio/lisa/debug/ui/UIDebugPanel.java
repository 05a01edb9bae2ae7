package com.calnolio.lisa.debug.ui;

/** Stands in for the framework type {@code com.calnolio.lisa.debug.ui.UIDebugPanel}. */
public class UIDebugPanel {
}
