package com.calnolio.lisa.widgets.panel;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.panel.FadingButtonPanel}. */
public class FadingButtonPanel {
}
