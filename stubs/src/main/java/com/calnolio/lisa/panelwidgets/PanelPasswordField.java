package com.calnolio.lisa.panelwidgets;

/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelPasswordField}. */
public class PanelPasswordField {

	/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelPasswordField.PasswordValueFormatter}. */
	public static class PasswordValueFormatter {
	}
}
