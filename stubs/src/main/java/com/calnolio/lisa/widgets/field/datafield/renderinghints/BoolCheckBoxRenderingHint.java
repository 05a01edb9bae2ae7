package com.calnolio.lisa.widgets.field.datafield.renderinghints;

import com.calnolio.lisa.panelwidgets.PanelDataField;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint}:
 * tells a field for a truth value to show it as a check box with the given label.
 */
public class BoolCheckBoxRenderingHint {

	private final Data labelText;

	public BoolCheckBoxRenderingHint(Data labelText) {
		this.labelText = labelText;
	}

	/**
	 * @return the label of the check box
	 */
	public Data getLabelText() {
		return labelText;
	}

	/**
	 * Gives the field's check box the label.
	 */
	public static void setLabelText(PanelDataField field, Data labelText) {
		field.addRenderingHint(new BoolCheckBoxRenderingHint(labelText));
	}
}
