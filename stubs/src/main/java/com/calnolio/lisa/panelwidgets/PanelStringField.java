package com.calnolio.lisa.panelwidgets;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import com.calnolio.lisa.widgets.field.StringField;

import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelStringField}.
 * <p>
 * A text field ({@link StringField}) bound to a key of a {@link PanelModel}. The key holds a {@link String}, or a value of the field's
 * own formatter (e.g. a {@link Text} for a {@link TextValueFormatter}), which gets the key's values as they are. The typed text is taken on Enter or when the field loses the focus.
 */
public class PanelStringField extends StringField {

	private static final long serialVersionUID = 1L;

	/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelStringField.TextValueFormatter}. */
	public static class TextValueFormatter extends DefaultFormatter {

		private static final long serialVersionUID = 1L;

		public TextValueFormatter() {
			setOverwriteMode(false);
			setCommitsOnValidEdit(false);
		}

		@Override
		public Object stringToValue(String string) throws ParseException {
			return string == null || string.isEmpty() ? Text.NIL : Text.valueOf(string);
		}

		@Override
		public String valueToString(Object value) throws ParseException {
			return value instanceof Text ? ((Text) value).stringValue() : value == null ? "" : value.toString();
		}
	}

	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::setValue);
	/** whether the field was given a formatter: it gets the key's values as they are */
	private final boolean ownFormatter;

	public PanelStringField() {
		this(plainFormatter(), false);
	}

	public PanelStringField(PanelModel model, String key) {
		this();
		setModelAndKey(model, key);
	}

	public PanelStringField(PanelModel model, String key, FieldWidth width) {
		this(model, key);
		setPreferredWidth(width.getPixels());
	}

	public PanelStringField(PanelModel model, String key, AbstractFormatter formatter) {
		this(formatter, true);
		setModelAndKey(model, key);
	}

	private PanelStringField(AbstractFormatter formatter, boolean ownFormatter) {
		this.ownFormatter = ownFormatter;
		setFormatterFactory(new DefaultFormatterFactory(formatter));
		setFocusLostBehavior(COMMIT_OR_REVERT);
		addPropertyChangeListener("value", e -> binding.write(e.getNewValue()));
	}

	private static DefaultFormatter plainFormatter() {
		DefaultFormatter formatter = new DefaultFormatter();
		formatter.setOverwriteMode(false);
		formatter.setValueClass(String.class);
		return formatter;
	}

	@Override
	protected Object toFieldValue(Object value) {
		return ownFormatter ? value : super.toFieldValue(value);
	}

	/** Binds the field to {@code key} of {@code model}. */
	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}

	/** Shows {@code value} (as the user had typed it). */
	public void setStringValue(String value) {
		setText(value == null ? "" : value);
		try {
			commitEdit();
		} catch (ParseException e) {
			setValue(getValue());
		}
	}

	/** Called when the UI language changed: shows the key's value again. */
	public void localeChanged() {
		if (binding.isBound()) {
			setValue(binding.get());
		}
	}

}
