package com.calnolio.lisa.widgets.field;

import com.calnolio.lisa.util.LNFont;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditorListener;
import com.calnolio.lisa.widgets.table.LNCellInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.LNFormattedTextField}.
 * <p>
 * A text field for a typed value: its formatter turns the text into the value (on Enter or when the
 * focus leaves) and back; invalid text goes back to the last value. It is also a table
 * {@link LNCellEditor}: it edits the cell's content, Enter commits and Escape aborts.
 */
public class LNFormattedTextField extends JFormattedTextField implements LNCellEditor, Usable, XComponent {

	private static final long serialVersionUID = 1L;

	/** The width of a very small number field (e.g. two digits). */
	public static final FieldWidth WIDTH_VERY_SMALL_NUMBER_FIELD = FieldWidth.VERY_SMALL_NUMBER;
	/** The width of a small number field. */
	public static final FieldWidth WIDTH_SMALL_NUMBER_FIELD = FieldWidth.SMALL_NUMBER;
	/** The width of a large number field. */
	public static final FieldWidth WIDTH_LARGE_NUMBER_FIELD = FieldWidth.LARGE_NUMBER;
	/** The width of a field for a month of a relative year. */
	public static final FieldWidth WIDTH_MONTH_OF_RELATIVE_YEAR_FIELD = FieldWidth.MONTH_OF_RELATIVE_YEAR;
	/** The width of a small text field. */
	public static final FieldWidth WIDTH_SMALL_TEXT_FIELD = FieldWidth.SMALL_TEXT;
	/** The width of a large text field. */
	public static final FieldWidth WIDTH_LARGE_TEXT_FIELD = FieldWidth.LARGE_TEXT;

	private transient LNCellEditorListener cellEditorListener;
	private Object valueBeforeEditing;
	private boolean usable = true;
	private boolean showStandardTooltip = true;
	private int preferredWidth;

	public LNFormattedTextField() {
		setFocusLostBehavior(COMMIT_OR_REVERT);
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "lnCommit");
		getActionMap().put("lnCommit", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				commitText();
				postActionEvent();
				if (cellEditorListener != null) {
					cellEditorListener.editingCommitRequested(LNFormattedTextField.this);
				}
			}
		});
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "lnAbort");
		getActionMap().put("lnAbort", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (cellEditorListener != null) {
					cellEditorListener.editingAbortRequested(LNFormattedTextField.this);
				} else {
					LNFormattedTextField.this.setValue(LNFormattedTextField.this.getValue());
				}
			}
		});
	}

	/**
	 * @param width the preferred width of the field
	 */
	public LNFormattedTextField(FieldWidth width) {
		this();
		setPreferredWidth(width.getPixels());
	}

	/**
	 * Takes the text as value if the formatter accepts it; otherwise the last value comes back.
	 *
	 * @return whether the text was taken
	 */
	protected boolean commitText() {
		try {
			commitEdit();
			return true;
		} catch (ParseException e) {
			setValue(getValue());
			return false;
		}
	}

	/**
	 * @param pixels the preferred width in pixels (0 for the width the text needs)
	 */
	public void setPreferredWidth(int pixels) {
		this.preferredWidth = pixels;
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (preferredWidth > 0) {
			size.width = preferredWidth;
		}
		return size;
	}

	public void setFont(LNFont font) {
		super.setFont(font == null ? null : font.getAWTFont());
	}

	/**
	 * @param show whether the field's tool tip shows its full text (helpful when the field is narrow)
	 */
	public void setShowStandardTooltip(boolean show) {
		this.showStandardTooltip = show;
	}

	@Override
	public String getToolTipText(java.awt.event.MouseEvent event) {
		String tip = super.getToolTipText(event);
		if (tip == null && showStandardTooltip && !getText().isEmpty()) {
			return getText();
		}
		return tip;
	}

	// ---- Usable

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		setEditable(usable);
		setBackground(usable ? UIManager.getColor("TextField.background") : UIManager.getColor("TextField.inactiveBackground"));
	}

	/**
	 * Same as {@link #setUsable(boolean)}; null counts as not usable.
	 */
	public void setUsable(Boolean usable) {
		setUsable(usable != null && usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	// ---- LNCellEditor

	@Override
	public void setCellEditorListener(LNCellEditorListener listener) {
		this.cellEditorListener = listener;
	}

	@Override
	public void startEditing(LNCellInfo cellInfo) {
		valueBeforeEditing = toFieldValue(cellInfo.getCellContent());
		setValue(valueBeforeEditing);
		selectAll();
	}

	/**
	 * @return the cell content as a value of this field
	 */
	protected Object toFieldValue(Object cellContent) {
		return cellContent;
	}

	@Override
	public Object getCellEditorValue() {
		return getValue();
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
		commitText();
	}

	@Override
	public void abortEditing() {
		setValue(valueBeforeEditing);
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
	}

	/**
	 * The standard widths of fields.
	 */
	public enum FieldWidth {
		VERY_SMALL_NUMBER(40), SMALL_NUMBER(70), LARGE_NUMBER(120), MONTH_OF_RELATIVE_YEAR(90), SMALL_TEXT(100), LARGE_TEXT(300);

		private final int pixels;

		FieldWidth(int pixels) {
			this.pixels = pixels;
		}

		/**
		 * @return the width in pixels
		 */
		public int getPixels() {
			return pixels;
		}
	}
}
