package com.calnolio.lisa.panelwidgets;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;

import com.calnolio.lisa.widgets.Usable;

import ln.base_data.text.Text;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelStringField}.
 * <p>
 * A text field bound to a key of a {@link PanelModel}. The key holds a {@link String}, or a {@link Text} when the field
 * has a {@link TextValueFormatter}. The typed text is taken on Enter or when the field loses the focus.
 */
public class PanelStringField extends JFormattedTextField implements Usable, XComponent {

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
	private boolean usable = true;

	public PanelStringField() {
		this(plainFormatter());
	}

	public PanelStringField(PanelModel model, String key) {
		this();
		setModelAndKey(model, key);
	}

	/** @param width the field's preferred width in pixels */
	public PanelStringField(PanelModel model, String key, int width) {
		this(model, key);
		setPreferredWidth(width);
	}

	public PanelStringField(PanelModel model, String key, AbstractFormatter formatter) {
		this(formatter);
		setModelAndKey(model, key);
	}

	private PanelStringField(AbstractFormatter formatter) {
		super(formatter);
		setFocusLostBehavior(COMMIT_OR_REVERT);
		addPropertyChangeListener("value", e -> binding.write(e.getNewValue()));
	}

	private static DefaultFormatter plainFormatter() {
		DefaultFormatter formatter = new DefaultFormatter();
		formatter.setOverwriteMode(false);
		formatter.setValueClass(String.class);
		return formatter;
	}

	private void setPreferredWidth(int width) {
		setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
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

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		setEditable(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
