package com.calnolio.common.dom.repository.sections;

import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditorListener;
import com.calnolio.lisa.widgets.table.LNCellInfo;

import javax.swing.JComponent;

/**
 * A cell editor wrapper for the list editor that provides one of the list editors row or column indexes.
 */
public class ListEditorIndexesCellEditorWrapper implements LNCellEditor {
	
	/**
	 * A cell indexes provider interface.
	 */
	public interface RowIndexProvider {
		
		/**
		 * Tells whether the given row index is an empty row index.
		 * 
		 * @param rowIndex a row index
		 * @return true if it is an empty row index. Otherwise false.
		 */
		boolean isEmptyRowIndex(int rowIndex);
		
		/**
		 * Provides the model row index for the given row index.
		 *  
		 * @param rowIndex a table row index
		 * @return the model row index for the given row index.
		 */
		int getRowIndex(int rowIndex);
		
		/**
		 * Provides the model column index for the given column index.
		 *  
		 * @param columnIndex a table column index
		 * @return the model column index for the given column index.
		 */
		int getColumnIndex(int columnIndex);
	}
	
	/**
	 * Every LNCellEditor call except startEditing is passed straight to this editor.
	 */
	private final LNCellEditor wrappedEditor;
	private final RowIndexProvider rowIndexProvider;
	/**
	 * Both indexes stay -1 until the first startEditing call.
	 */
	private int rowIndex = -1; 
	private int columnIndex = -1;
	
	/**
	 * Constructor to create a new custom cell editor listener wrapped around the given list editor
	 * that provides the current row and/or column from the given row index provider.
	 * 
	 * @param wrappedEditor the wrapped cell editor
	 * @param rowIndexProvider the row index provider
	 */
	public ListEditorIndexesCellEditorWrapper(LNCellEditor wrappedEditor, RowIndexProvider rowIndexProvider) {
		this.wrappedEditor = wrappedEditor;
		this.rowIndexProvider = rowIndexProvider;
	}
	
	/**
	 * Provides row index for the last started editing.
	 * 
	 * @return row index for the last started editing.
	 */
	public int getRowIndex() {
		return rowIndex;
	}
	
	/**
	 * Provides column index for the last started editing.
	 * 
	 * @return column index for the last started editing.
	 */
	public int getColumnIndex() {
		return columnIndex;
	}
	
	/**
	 * {@inheritDoc LNCellEditor#setCellEditorListener(LNCellEditorListener)}
	 */
	@Override
	public void setCellEditorListener(LNCellEditorListener l) {
		wrappedEditor.setCellEditorListener(l);
	}

	/**
	 * {@inheritDoc LNCellEditor#startEditing(LNCellInfo)}
	 */
	@Override
	public void startEditing(LNCellInfo cellInfo) {
		// The row index is recorded before the wrapped editor starts, so listeners fired during
		// startEditing already see the current indexes. A row the provider reports as empty yields
		// -1 instead of a model row.
		rowIndex = rowIndexProvider.isEmptyRowIndex(cellInfo.getCurrentRow()) ? -1 : rowIndexProvider.getRowIndex(cellInfo.getCurrentRow());
		// The column index is always mapped, even when the row is empty.
		columnIndex = rowIndexProvider.getColumnIndex(cellInfo.getCurrentColumn());
		
		wrappedEditor.startEditing(cellInfo);
	}

	/**
	 * {@inheritDoc LNCellEditor#getCellEditorValue()}
	 */
	@Override
	public Object getCellEditorValue() {
		return wrappedEditor.getCellEditorValue();
	}

	/**
	 * {@inheritDoc LNCellEditor#getReservedKeys()}
	 */
	@Override
	public LNKeyStroke[] getReservedKeys() {
		return wrappedEditor.getReservedKeys();
	}

	/**
	 * {@inheritDoc LNCellEditor#isStartCellEditingOnCellSelecting(Object)}
	 */
	@Override
	public boolean isStartCellEditingOnCellSelecting(Object value) {
		return wrappedEditor.isStartCellEditingOnCellSelecting(value);
	}

	/**
	 * {@inheritDoc LNCellEditor#getEditorComponent(Object)}
	 */
	@Override
	public JComponent getEditorComponent(Object value) {
		return wrappedEditor.getEditorComponent(value);
	}

	/**
	 * {@inheritDoc LNCellEditor#isStartEditingOnKeyInput(char)}
	 */
	@Override
	public LNCellEditor.EditOnKeyInput isStartEditingOnKeyInput(char keyChar) {
		return wrappedEditor.isStartEditingOnKeyInput(keyChar);
	}

	/**
	 * {@inheritDoc LNCellEditor#commitEditing()}
	 */
	@Override
	public void commitEditing() {
		wrappedEditor.commitEditing();
	}

	/**
	 * {@inheritDoc LNCellEditor#abortEditing()}
	 */
	@Override
	public void abortEditing() {
		wrappedEditor.abortEditing();
	}

	/**
	 * {@inheritDoc LNCellEditor#setUsable(boolean)}
	 */
	@Override
	public void setUsable(boolean usable) {
		wrappedEditor.setUsable(usable);
	}

	/**
	 * {@inheritDoc LNCellEditor#isUsable()}
	 */
	@Override
	public boolean isUsable() {
		return wrappedEditor.isUsable();
	}

}
