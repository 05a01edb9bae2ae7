package com.calnolio.lisa.panelwidgets;

/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelDayField}. */
public class PanelDayField implements ln.ui_x.XComponent {
}
