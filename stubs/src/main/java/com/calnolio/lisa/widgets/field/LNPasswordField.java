package com.calnolio.lisa.widgets.field;

import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditorListener;
import com.calnolio.lisa.widgets.table.LNCellInfo;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.LNPasswordField}: a password field
 * whose value (property "value") is the typed password, taken on Enter or when the focus leaves.
 */
public class LNPasswordField extends JPasswordField implements LNCellEditor, Usable, XComponent {

	private static final long serialVersionUID = 1L;

	private String value = "";
	private transient LNCellEditorListener listener;
	private boolean usable = true;

	public LNPasswordField() {
		// wide enough for a password where the form gives it no width
		super(12);
		addActionListener(e -> {
			commit();
			if (listener != null) {
				listener.editingCommitRequested(this);
			}
		});
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
	}

	private void commit() {
		String old = value;
		value = getPasswordString();
		if (!Objects.equals(old, value)) {
			firePropertyChange("value", old, value);
		}
	}

	/**
	 * @return the typed password
	 */
	public String getPasswordString() {
		return new String(getPassword());
	}

	/**
	 * Shows the password (null for none) and takes it as value.
	 */
	@Override
	public void setText(String text) {
		super.setText(text == null ? "" : text);
		commit();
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

	@Override
	public void setCellEditorListener(LNCellEditorListener listener) {
		this.listener = listener;
	}

	@Override
	public void startEditing(LNCellInfo cellInfo) {
		Object content = cellInfo.getCellContent();
		super.setText(content == null ? "" : content.toString());
		value = getPasswordString();
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	@Override
	public LNKeyStroke[] getReservedKeys() {
		return new LNKeyStroke[0];
	}

	@Override
	public boolean isStartCellEditingOnCellSelecting(Object value) {
		return false;
	}

	@Override
	public JComponent getEditorComponent(Object value) {
		return this;
	}

	@Override
	public EditOnKeyInput isStartEditingOnKeyInput(char keyChar) {
		return Character.isISOControl(keyChar) ? EditOnKeyInput.NO : EditOnKeyInput.START_EDITING_AND_PASS_KEY;
	}

	@Override
	public void commitEditing() {
		commit();
	}

	@Override
	public void abortEditing() {
		super.setText(value);
	}
}
