package com.calnolio.lisa.selection;

/** Stands in for the framework type {@code com.calnolio.lisa.selection.PanelSelectionModel}. */
public abstract class PanelSelectionModel {
}
