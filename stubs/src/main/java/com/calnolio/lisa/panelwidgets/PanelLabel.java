package com.calnolio.lisa.panelwidgets;

import javax.swing.JLabel;

import ln.base_data.Data;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelLabel}.
 * <p>
 * A label that shows the value of a key of a {@link PanelModel} (a {@link Data} by its text), or a given text while the
 * key has no value.
 */
public class PanelLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::showValue);
	private transient Data textCaseNull;
	private transient Object value;

	public PanelLabel() {
	}

	public PanelLabel(PanelModel model, String key) {
		setModelAndKey(model, key);
	}

	/** Binds the label to {@code key} of {@code model} (null unbinds). */
	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}

	/** Sets the text shown while the key has no value. */
	public void setDisplayTextCaseNull(Data text) {
		this.textCaseNull = text;
		showValue(value);
	}

	private void showValue(Object newValue) {
		this.value = newValue;
		boolean none = newValue == null || newValue instanceof Data && ((Data) newValue).isNIL();
		if (none) {
			setText(textCaseNull == null || textCaseNull.isNIL() ? "" : textCaseNull.toString());
		} else {
			setText(newValue.toString());
		}
	}

	/** @return the shown text as data */
	public Data getTextAsData() {
		String text = getText();
		return text == null || text.isEmpty() ? Text.NIL : Text.valueOf(text);
	}
}
