package com.calnolio.lisa.panelwidgets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;

import com.calnolio.lisa.widgets.Usable;

import ln.base_data.text.Password;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelPasswordField}.
 * <p>
 * A password field bound to a key of a {@link PanelModel}; its formatter converts between the typed characters and the
 * key's value. The typed password is taken on Enter or when the field loses the focus.
 */
public class PanelPasswordField extends JPasswordField implements Usable, XComponent {

	private static final long serialVersionUID = 1L;

	/** Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelPasswordField.PasswordValueFormatter}. */
	public static class PasswordValueFormatter extends JFormattedTextField.AbstractFormatter {

		private static final long serialVersionUID = 1L;

		/** @return the {@link Password} typed (NIL for nothing) */
		@Override
		public Object stringToValue(String text) throws ParseException {
			return text == null || text.isEmpty() ? Password.NIL : Password.valueOf(text);
		}

		@Override
		public String valueToString(Object value) throws ParseException {
			return value instanceof Password ? ((Password) value).stringValue() : value == null ? "" : value.toString();
		}
	}

	private final JFormattedTextField.AbstractFormatter formatter;
	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::show);
	private boolean usable = true;

	public PanelPasswordField(JFormattedTextField.AbstractFormatter formatter) {
		this.formatter = formatter;
		addActionListener(e -> commit());
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
	}

	/** Binds the field to {@code key} of {@code model}. */
	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}

	private void show(Object value) {
		try {
			setText(formatter.valueToString(value));
		} catch (ParseException e) {
			setText("");
		}
	}

	/** Writes the typed password to the model. */
	public void commit() {
		try {
			binding.write(formatter.stringToValue(new String(getPassword())));
		} catch (ParseException e) {
			show(binding.get());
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
