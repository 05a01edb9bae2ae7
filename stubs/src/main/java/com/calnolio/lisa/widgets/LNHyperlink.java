package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNHyperlink}. */
public class LNHyperlink extends com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipJComponent {
}
