package com.calnolio.lisa.widgets.field;

import javax.swing.text.DefaultFormatter;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.StringField}: a field for a
 * text; its value is the typed {@link String}. As a cell editor it shows data values in their display
 * form and hands back the edited text.
 */
public class StringField extends LNFormattedTextField {

	private static final long serialVersionUID = 1L;

	public StringField() {
		DefaultFormatter formatter = new DefaultFormatter();
		formatter.setOverwriteMode(false);
		formatter.setValueClass(String.class);
		setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(formatter));
		setValue("");
		// wide enough for a name where the form gives it no width
		setColumns(12);
	}

	public StringField(FieldWidth width) {
		this();
		setPreferredWidth(width.getPixels());
	}

	/**
	 * @return the text (as far as typed)
	 */
	public String getStringValue() {
		return getText();
	}

	/**
	 * @param value the text, null for none
	 */
	public void setStringValue(String value) {
		setValue(value == null ? "" : value);
	}

	@Override
	public void setValue(Object value) {
		super.setValue(toFieldValue(value));
	}

	@Override
	protected Object toFieldValue(Object cellContent) {
		if (cellContent == null) {
			return "";
		}
		if (cellContent instanceof Data) {
			String s = DisplayDataFormatContextManager.toDisplayString((Data<?>) cellContent);
			return s == null ? "" : s;
		}
		return cellContent.toString();
	}

	@Override
	public Object getCellEditorValue() {
		return getStringValue();
	}

	@Override
	public void commitEditing() {
		super.commitEditing();
	}
}
