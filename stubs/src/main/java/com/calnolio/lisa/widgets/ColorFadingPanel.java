package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.ColorFadingPanel}. */
public class ColorFadingPanel extends com.calnolio.lisa.widgets.LNPanel {
}
