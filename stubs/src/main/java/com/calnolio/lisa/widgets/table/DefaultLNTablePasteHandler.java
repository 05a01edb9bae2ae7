package com.calnolio.lisa.widgets.table;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.DefaultLNTablePasteHandler}.
 * <p>
 * Copy and paste of cell blocks for an {@link LNTable}. Copying puts the selected block as tab separated
 * text on the system clipboard and keeps the values with their {@link LNTableCellType cell types}.
 * Pasting at the focused cell writes each value into the cell below and right of it whose type accepts
 * the source type (converted by the target type); plain text from elsewhere is pasted as strings into
 * cells that accept pasted text. {@link #preparePasteValues} and {@link #afterPasteValues} run around
 * the writing.
 */
public class DefaultLNTablePasteHandler {

	/** The block last copied from any table, with the text it was put on the clipboard as. */
	private static Object[][] copiedValues;
	private static LNTableCellType[][] copiedTypes;
	private static String copiedText;

	private final LNTable table;

	public DefaultLNTablePasteHandler(LNTable table) {
		this.table = table;
	}

	protected LNTable getTable() {
		return table;
	}

	/**
	 * Copies the first selected range.
	 */
	public void copy() {
		LNTableSelection selection = table.getSelectionModel().getSelection();
		if (selection.getRangeCount() == 0) {
			return;
		}
		LNTableCellRange range = selection.getRangeAt(0);
		int rows = range.getLastPosition().getRow() - range.getFirstPosition().getRow() + 1;
		int columns = range.getLastPosition().getColumn() - range.getFirstPosition().getColumn() + 1;
		Object[][] values = new Object[rows][columns];
		LNTableCellType[][] types = new LNTableCellType[rows][columns];
		StringBuilder text = new StringBuilder();
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				int row = range.getFirstPosition().getRow() + r;
				int column = range.getFirstPosition().getColumn() + c;
				values[r][c] = table.getValueAt(row, column);
				types[r][c] = table.getCellType(row, column);
				if (c > 0) {
					text.append('\t');
				}
				String s = table.getCellText(row, column);
				text.append(s == null ? "" : s);
			}
			text.append('\n');
		}
		copiedValues = values;
		copiedTypes = types;
		copiedText = text.toString();
		try {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(copiedText), null);
		} catch (IllegalStateException | SecurityException e) {
			// the system clipboard is busy or not allowed: the copy stays within the application
		}
	}

	/**
	 * Pastes the clipboard at the focused cell.
	 *
	 * @return whether anything was pasted
	 */
	public boolean paste() {
		LNTableCell target = table.getSelectionModel().getSelection().getFocusedCell();
		if (target == null || target.getRow() < 0 || target.getColumn() < 0) {
			return false;
		}
		String text = clipboardText();
		BeforePasteConfiguration config;
		if (copiedValues != null && (text == null || text.equals(copiedText))) {
			config = new BeforePasteConfiguration(target, copiedValues, copiedTypes);
		} else if (text != null) {
			String[] lines = text.split("\r?\n");
			Object[][] values = new Object[lines.length][];
			LNTableCellType[][] types = new LNTableCellType[lines.length][];
			for (int r = 0; r < lines.length; r++) {
				values[r] = lines[r].split("\t", -1);
				types[r] = new LNTableCellType[values[r].length];
				java.util.Arrays.fill(types[r], null);
			}
			config = new BeforePasteConfiguration(target, values, types);
		} else {
			return false;
		}
		preparePasteValues(config);
		boolean pasted = false;
		try {
			for (int r = 0; r < config.values.length; r++) {
				for (int c = 0; c < config.values[r].length; c++) {
					int row = target.getRow() + r;
					int column = target.getColumn() + c;
					if (row >= table.getRowCount() || column >= table.getColumnCount() || !table.isCellEditable(row, column)) {
						continue;
					}
					LNTableCellType targetType = table.getCellType(row, column);
					LNTableCellType sourceType = config.types[r][c];
					Object value = config.values[r][c];
					boolean accepted = sourceType == null ? targetType != null && targetType.isStringPastable()
							: targetType != null && targetType.isCompatibleWith(sourceType);
					if (accepted) {
						table.setValueAt(targetType.convertValue(value), row, column);
						pasted = true;
					}
				}
			}
		} finally {
			afterPasteValues(config);
		}
		return pasted;
	}

	private static String clipboardText() {
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			return clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor) ? (String) clipboard.getData(DataFlavor.stringFlavor) : null;
		} catch (IllegalStateException | UnsupportedFlavorException | IOException | SecurityException e) {
			return null;
		}
	}

	/**
	 * Runs before the values are written; the default ends an edit in progress. Subclasses bracket the
	 * writing with it and {@link #afterPasteValues}.
	 */
	protected void preparePasteValues(BeforePasteConfiguration config) {
		table.stopEditing();
	}

	/**
	 * Runs after the values are written; the default selects the pasted block.
	 */
	protected void afterPasteValues(BeforePasteConfiguration config) {
		int rows = config.values.length;
		int columns = 0;
		for (Object[] row : config.values) {
			columns = Math.max(columns, row.length);
		}
		if (rows == 0 || columns == 0) {
			return;
		}
		LNTableCell first = config.getTargetCell();
		LNTableCell last = new LNTableCell(Math.min(first.getRow() + rows, table.getRowCount()) - 1,
				Math.min(first.getColumn() + columns, table.getColumnCount()) - 1);
		if (last.getRow() >= first.getRow() && last.getColumn() >= first.getColumn()) {
			table.getSelectionModel().setSelection(
					new LNTableSelection(new LNTableCellRange[] { new LNTableCellRange(first, last) }, first, first, first), false, true);
		}
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.DefaultLNTablePasteHandler.BeforePasteConfiguration}:
	 * what is about to be pasted where.
	 */
	public static class BeforePasteConfiguration {

		private final LNTableCell targetCell;
		private final Object[][] values;
		private final LNTableCellType[][] types;

		BeforePasteConfiguration(LNTableCell targetCell, Object[][] values, LNTableCellType[][] types) {
			this.targetCell = targetCell;
			this.values = values;
			this.types = types;
		}

		/**
		 * @return the upper left cell the block goes to
		 */
		public LNTableCell getTargetCell() {
			return targetCell;
		}

		/**
		 * @return the values, row by row
		 */
		public Object[][] getValues() {
			return values;
		}

		/**
		 * @return the cell types the values were copied from (null for pasted text)
		 */
		public LNTableCellType[][] getCellTypes() {
			return types;
		}
	}
}
