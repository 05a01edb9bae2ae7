package com.calnolio.lisa.widgets.table;

import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.Graphics2D;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import ln.base_data.other.Bool;

/**
 * The check box editor of {@link LNCellFormatFactory#createFormatCheckboxCenter()}: a click or the space
 * key toggles the cell's Boolean value (a {@link Bool} value is read too) and commits at once.
 */
class CheckBoxCellEditor implements LNCellEditor {

	private final JCheckBox checkBox = new JCheckBox();
	private LNCellEditorListener listener;
	private boolean value;
	private boolean usable = true;

	CheckBoxCellEditor() {
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.setOpaque(false);
		checkBox.addActionListener(e -> {
			value = checkBox.isSelected();
			if (listener != null) {
				listener.editingCommitRequested(this);
			}
		});
	}

	static boolean isTrue(Object content) {
		if (content instanceof Boolean) {
			return (Boolean) content;
		}
		return content instanceof Bool && ((Bool) content).isTrue();
	}

	@Override
	public void setCellEditorListener(LNCellEditorListener listener) {
		this.listener = listener;
	}

	@Override
	public void startEditing(LNCellInfo cellInfo) {
		value = isTrue(cellInfo.getCellContent());
		checkBox.setSelected(value);
		checkBox.setEnabled(usable);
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
		return checkBox;
	}

	@Override
	public EditOnKeyInput isStartEditingOnKeyInput(char keyChar) {
		return keyChar == ' ' ? EditOnKeyInput.START_EDITING : EditOnKeyInput.NO;
	}

	@Override
	public void commitEditing() {
		value = checkBox.isSelected();
	}

	@Override
	public void abortEditing() {
		checkBox.setSelected(value);
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		checkBox.setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	/**
	 * @return a renderer that paints a check box for the cell's value
	 */
	LNCellRenderer createRenderer() {
		return new LNCellRenderer(true) {
			private final JCheckBox painter = new JCheckBox();

			@Override
			protected void paintContentAndSelection() {
				painter.setSelected(isTrue(getValue()));
				painter.setOpaque(false);
				painter.setEnabled(usable);
				painter.setHorizontalAlignment(getCellFormat().getHorizontalAlignment());
				painter.setBackground(LookAndFeel.TRANSPARENT_BACKGROUND);
				Graphics2D g = getCellGraphics();
				SwingUtilities.paintComponent(g, painter, this, 0, 0, getWidth(), getHeight());
			}
		};
	}
}
