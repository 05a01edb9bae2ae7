package com.calnolio.lisa.panelwidgets;

/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.MapPanelModel}. */
public class MapPanelModel implements com.calnolio.lisa.panelwidgets.PanelModel {
}
