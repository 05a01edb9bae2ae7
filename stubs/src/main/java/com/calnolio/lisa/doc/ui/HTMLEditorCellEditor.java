package com.calnolio.lisa.doc.ui;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditorListener;
import com.calnolio.lisa.widgets.table.LNCellInfo;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.ui.HTMLEditorCellEditor}.
 * <p>
 * Edits (or, read only, shows) the document ({@link MediaDocument}) of a table cell as text; Enter makes a new line.
 */
public class HTMLEditorCellEditor implements LNCellEditor {

	private final UIContext uiContext;
	private final boolean readOnly;
	private final JTextArea textArea = new JTextArea(4, 30);
	private final JScrollPane component = new JScrollPane(textArea);
	private LNCellEditorListener listener;
	private MediaDocument value = new MediaDocument();
	private boolean usable = true;

	public HTMLEditorCellEditor(UIContext uiContext) {
		this(uiContext, false);
	}

	public HTMLEditorCellEditor(UIContext uiContext, boolean readOnly) {
		this.uiContext = uiContext;
		this.readOnly = readOnly;
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(!readOnly);
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	public LNCellEditorListener getCellEditorListener() {
		return listener;
	}

	@Override
	public void setCellEditorListener(LNCellEditorListener listener) {
		this.listener = listener;
	}

	@Override
	public void startEditing(LNCellInfo cellInfo) {
		Object content = cellInfo.getCellContent();
		value = content instanceof MediaDocument ? (MediaDocument) content : new MediaDocument();
		textArea.setText(value.getText());
		textArea.setCaretPosition(0);
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	@Override
	public LNKeyStroke[] getReservedKeys() {
		return new LNKeyStroke[] { LNKeyStroke.ENTER };
	}

	@Override
	public boolean isStartCellEditingOnCellSelecting(Object cellValue) {
		return false;
	}

	@Override
	public JComponent getEditorComponent(Object cellValue) {
		return component;
	}

	@Override
	public EditOnKeyInput isStartEditingOnKeyInput(char keyChar) {
		return readOnly || !usable ? EditOnKeyInput.START_EDITING : EditOnKeyInput.START_EDITING_AND_PASS_KEY;
	}

	@Override
	public void commitEditing() {
		if (!readOnly && usable) {
			value = MediaDocument.fromString(textArea.getText(), false);
		}
	}

	@Override
	public void abortEditing() {
		textArea.setText(value.getText());
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		textArea.setEditable(usable && !readOnly);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
