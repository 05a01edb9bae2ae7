package com.calnolio.lisa.widgets.field;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.RestrictedStringField}: a text
 * field that takes only the characters its {@link Validator} allows.
 */
public class RestrictedStringField extends StringField {

	private static final long serialVersionUID = 1L;

	public RestrictedStringField(Validator validator) {
		this("", validator);
	}

	public RestrictedStringField(String text, Validator validator) {
		setStringValue(text);
		restrict(this, validator);
	}

	/**
	 * Makes the field's document drop the characters the validator refuses.
	 */
	static void restrict(javax.swing.text.JTextComponent field, Validator validator) {
		((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
				super.insertString(fb, offset, filter(string, validator), attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				super.replace(fb, offset, length, filter(text, validator), attrs);
			}
		});
	}

	private static String filter(String text, Validator validator) {
		if (text == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (validator.isValid(c)) {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.RestrictedStringField.Validator}.
	 */
	@FunctionalInterface
	public interface Validator {
		/**
		 * @return whether the character may be typed
		 */
		boolean isValid(char character);
	}
}
