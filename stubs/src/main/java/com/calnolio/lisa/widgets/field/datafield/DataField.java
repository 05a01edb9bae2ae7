package com.calnolio.lisa.widgets.field.datafield;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditorListener;
import com.calnolio.lisa.widgets.table.LNCellInfo;

import java.awt.BorderLayout;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.datafield.DataField}: a field for a
 * data value of a type: a check box for truth values, else a text field that reads the typed text as a
 * value of the type (text the type does not take is refused). Property "data" tells of a new value. As a
 * table cell editor its value is the data value.
 */
public class DataField extends JPanel implements LNCellEditor, Usable, XComponent {

	private static final long serialVersionUID = 1L;

	private final transient UIContext uiContext;
	private final transient DataType<?> dataType;
	private final JCheckBox checkBox;
	private final LNFormattedTextField textField;
	private transient LNCellEditorListener listener;
	private Data<?> data;
	private Data<?> dataBeforeEditing;
	private boolean usable = true;

	public DataField(UIContext uiContext, DataType<?> dataType) {
		super(new BorderLayout());
		this.uiContext = uiContext;
		this.dataType = dataType;
		this.data = dataType.NIL();
		if (isBool(dataType)) {
			checkBox = new JCheckBox();
			checkBox.setOpaque(false);
			checkBox.addActionListener(e -> {
				setDataInternal(Bool.valueOf(checkBox.isSelected()));
				if (listener != null) {
					listener.editingCommitRequested(this);
				}
			});
			textField = null;
			add(checkBox, BorderLayout.CENTER);
		} else {
			checkBox = null;
			textField = new LNFormattedTextField();
			textField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new DataFormatter()));
			textField.setValue(data);
			textField.addPropertyChangeListener("value", e -> setDataInternal((Data<?>) textField.getValue()));
			add(textField, BorderLayout.CENTER);
		}
	}

	private static boolean isBool(DataType<?> type) {
		DataType<?> base = type.getBaseDataType();
		return base == Bool.TYPE || type == Bool.TYPE;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	public DataType<?> getDataType() {
		return dataType;
	}

	/**
	 * @return the value, NIL for none
	 */
	public Data getData() {
		if (textField != null) {
			try {
				textField.commitEdit();
			} catch (ParseException e) {
				textField.setValue(data);
			}
		}
		return data;
	}

	/**
	 * Shows the value (converted to the field's type).
	 */
	public void setData(Data value) {
		Data<?> converted = DataFieldUtil.convertToData((DataType) dataType, value);
		if (checkBox != null) {
			checkBox.setSelected(converted instanceof Bool && ((Bool) converted).isTrue());
		} else {
			textField.setValue(converted);
		}
		setDataInternal(converted);
	}

	private void setDataInternal(Data<?> value) {
		Data<?> old = data;
		data = value;
		firePropertyChange("data", old, value);
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		if (checkBox != null) {
			checkBox.setEnabled(usable);
		} else {
			textField.setUsable(usable);
		}
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	@Override
	public void requestFocus() {
		(checkBox != null ? checkBox : textField).requestFocus();
	}

	// ---- LNCellEditor

	@Override
	public void setCellEditorListener(LNCellEditorListener listener) {
		this.listener = listener;
		if (textField != null) {
			textField.setCellEditorListener(listener == null ? null : new LNCellEditorListener() {
				@Override
				public void editingCommitRequested(LNCellEditor editor) {
					listener.editingCommitRequested(DataField.this);
				}

				@Override
				public void editingAbortRequested(LNCellEditor editor) {
					listener.editingAbortRequested(DataField.this);
				}
			});
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void startEditing(LNCellInfo cellInfo) {
		setData(DataFieldUtil.convertToData((DataType) dataType, cellInfo.getCellContent()));
		dataBeforeEditing = data;
		if (textField != null) {
			textField.selectAll();
		}
	}

	@Override
	public Object getCellEditorValue() {
		return getData();
	}

	@Override
	public LNKeyStroke[] getReservedKeys() {
		return new LNKeyStroke[0];
	}

	/**
	 * @return for truth values: a click on the cell toggles it at once
	 */
	@Override
	public boolean isStartCellEditingOnCellSelecting(Object value) {
		return checkBox != null;
	}

	@Override
	public JComponent getEditorComponent(Object value) {
		return this;
	}

	@Override
	public EditOnKeyInput isStartEditingOnKeyInput(char keyChar) {
		if (checkBox != null) {
			return keyChar == ' ' ? EditOnKeyInput.START_EDITING : EditOnKeyInput.NO;
		}
		return Character.isISOControl(keyChar) ? EditOnKeyInput.NO : EditOnKeyInput.START_EDITING_AND_PASS_KEY;
	}

	@Override
	public void commitEditing() {
		getData();
	}

	@Override
	public void abortEditing() {
		setData(dataBeforeEditing);
	}

	/**
	 * Text to values of the field's type and back.
	 */
	private final class DataFormatter extends JFormattedTextField.AbstractFormatter {
		private static final long serialVersionUID = 1L;

		@Override
		@SuppressWarnings("rawtypes")
		public Object stringToValue(String text) throws ParseException {
			if (text == null || text.trim().isEmpty()) {
				return dataType.NIL();
			}
			Data<?> value;
			try {
				value = DataFieldUtil.convertToData((DataType) dataType, text.trim());
			} catch (RuntimeException e) {
				throw new ParseException(text, 0);
			}
			if (value == null || value.isNIL()) {
				throw new ParseException(text, 0);
			}
			return value;
		}

		@Override
		public String valueToString(Object value) {
			if (!(value instanceof Data) || ((Data<?>) value).isNIL()) {
				return "";
			}
			return DisplayDataFormatContextManager.toDisplayString((Data<?>) value);
		}
	}
}
