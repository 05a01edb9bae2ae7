package com.calnolio.lisa.widgets.complexdata;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditorListener;
import com.calnolio.lisa.widgets.table.LNCellInfo;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor}.
 * <p>
 * A table cell editor for a compound value: starting to edit shows the value in the cell and opens the
 * subclass's dialog ({@link #showDialog}) on the value; OK commits the dialog's result, Cancel aborts.
 *
 * @param <T> the type of the value
 */
public abstract class ComplexDataCellEditor<T> implements LNCellEditor {

	private final UIContext uiContext;
	private LNCellEditorListener listener;
	private Object value;
	private boolean usable = true;
	private boolean multipleSelection;
	private Data dialogTitle = UIText.NIL;

	protected ComplexDataCellEditor(UIContext uiContext) {
		this.uiContext = uiContext;
	}

	protected UIContext getUIContext() {
		return uiContext;
	}

	/**
	 * @param multipleSelection whether the dialog lets the user pick several values
	 */
	public void setMultipleSelection(boolean multipleSelection) {
		this.multipleSelection = multipleSelection;
	}

	/**
	 * @param title the title of the dialog
	 */
	public void setDialogTitle(Data title) {
		this.dialogTitle = title == null ? UIText.NIL : title;
	}

	/**
	 * @return the content as value of this editor, or null if it is none
	 */
	protected abstract T getValidContent(Object content);

	/**
	 * Shows the dialog on the value.
	 *
	 * @param blockShowComplex whether the dialog must not switch to its complex mode
	 */
	protected abstract ComplexDataResult<T> showDialog(UIContext context, Data name, Mode editorMode, boolean blockShowComplex, T preSelected);

	/**
	 * @return whether the content counts as empty
	 */
	public boolean isEmptyContent(Object content) {
		return getValidContent(content) == null;
	}

	/**
	 * @return whether the content is shown by the complex dialog (rather than picked from a list)
	 */
	public boolean isComplexDataEditor(Object content) {
		return true;
	}

	/**
	 * @return what the cell paints for the content
	 */
	public Object getCellPaintContent(Object content) {
		return content;
	}

	/**
	 * @return what the cell's preferred width is measured on
	 */
	public Object getPreferredWidthContent(Object content) {
		return getCellPaintContent(content);
	}

	/**
	 * @return whether the dialog opens in its complex mode
	 */
	protected boolean isInComplexMode() {
		return true;
	}

	@Override
	public void setCellEditorListener(LNCellEditorListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes the content and opens the dialog once the cell shows the editor.
	 */
	@Override
	public void startEditing(LNCellInfo cellInfo) {
		value = cellInfo.getCellContent();
		SwingUtilities.invokeLater(this::openDialog);
	}

	private void openDialog() {
		ComplexDataResult<T> result = showDialog(uiContext, dialogTitle, Mode.WRITE, !isInComplexMode(), getValidContent(value));
		if (result == null || result.wasDialogCanceled()) {
			if (listener != null) {
				listener.editingAbortRequested(this);
			}
		} else {
			value = result.getResult();
			if (listener != null) {
				listener.editingCommitRequested(this);
			}
		}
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
	public boolean isStartCellEditingOnCellSelecting(Object content) {
		return false;
	}

	/**
	 * @return the component shown in the cell while the dialog is open: the content's text
	 */
	@Override
	public JComponent getEditorComponent(Object content) {
		Object paint = getCellPaintContent(content);
		String text = paint instanceof Data ? DisplayDataFormatContextManager.toDisplayString((Data<?>) paint) : paint == null ? "" : paint.toString();
		return new JLabel(text);
	}

	@Override
	public EditOnKeyInput isStartEditingOnKeyInput(char keyChar) {
		return keyChar == ' ' ? EditOnKeyInput.START_EDITING : EditOnKeyInput.NO;
	}

	@Override
	public void commitEditing() {
		// the value was taken when the dialog was confirmed
	}

	@Override
	public void abortEditing() {
		// the dialog was canceled; the cell keeps its value
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
