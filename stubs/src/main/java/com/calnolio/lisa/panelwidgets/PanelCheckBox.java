package com.calnolio.lisa.panelwidgets;

/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelCheckBox}. */
public class PanelCheckBox extends com.calnolio.lisa.widgets.button.LNCheckBox {
}
