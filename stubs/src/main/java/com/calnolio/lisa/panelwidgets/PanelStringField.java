package com.calnolio.lisa.panelwidgets;

/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelStringField}. */
public class PanelStringField extends com.calnolio.lisa.widgets.field.StringField {

	/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelStringField.TextValueFormatter}. */
	public static class TextValueFormatter {
	}
}
