package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.InnerFormPanel}. */
public class InnerFormPanel extends com.calnolio.lisa.widgets.LNPanel {
}
