/*
 * Applies edits to the values, detail rows, multi-dimensional cells and table rows held by an
 * InstanceDocumentValueManager, which owns all the state; this class keeps only a reference to it.
 * Value and detail-row edits resolve a writable entry, change it and then call changed, which
 * sends VALUE_CHANGED for field keys or tableKeyChanged for table keys. Row-list edits work on a
 * copy of the list and hand it to reorderRows, which matches rows by identity and queues comment
 * moves with prepareForUpdateValueEntry before doUpdateForValueEntries commits them. Removed rows
 * have their comments prepared for removal before they leave the list. Multi-dimensional and table
 * edits notify with MULTI_DIMENSION_CHANGED or rowsOfTableChanged instead of going through
 * changed.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DetailOutlineValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorDetailOutlineEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Write view onto an InstanceDocumentValueManager. Every change goes to the stored entry the key
 * resolves to for writing; afterwards the key is marked as changed, values depending on it are
 * computed again and the listeners of the concept or table are told. Detail rows keep their comments
 * when they are inserted, moved or removed.
 */
public class ValueManagerWriteAccess {

	private final InstanceDocumentValueManager valueManager;

	/**
	 * Package-private, so only code in this package can create a write view.
	 */
	ValueManagerWriteAccess(InstanceDocumentValueManager valueManager) {
		this.valueManager = valueManager;
	}

	// ------------------------------------------------------------------------------------------------
	// values

	/**
	 * @return whether the value changed
	 */
	@SuppressWarnings("unchecked")
	public boolean setDisplayValue(ValueKey key, @Nullable Object value) {
		// Field keys resolve through resolveEntryForWrite, which also receives the value being
		// written; every other key type uses getValueEntryToWrite.
		InstanceDocumentEntry entry = key instanceof FieldKey ? ((FieldKey) key).resolveEntryForWrite(valueManager, false, value)
			: key.getValueEntryToWrite(valueManager);
		// A key that resolves to no writable entry is reported as unchanged, and no listener is
		// notified.
		if (entry == null) {
			return false;
		}
		// The entry gets the key's taxonomy element together with the value.
		boolean changed = entry.setDisplayValue(value, element(key));
		// Listeners and dependent values are only triggered when the entry reports a real change,
		// so writing the same value again costs nothing.
		if (changed) {
			changed(key);
		}
		return changed;
	}

	/**
	 * @return whether the value changed
	 */
	public boolean setDebitCredit(ValueKey key, String debitCredit) {
		InstanceDocumentEntry entry = key.getValueEntryToWrite(valueManager);
		if (entry == null) {
			return false;
		}
		// Unlike the display value, the debit/credit setter is also handed the value manager.
		boolean changed = entry.setDebitCredit(debitCredit, valueManager, element(key));
		if (changed) {
			changed(key);
		}
		return changed;
	}

	/**
	 * @return whether the value changed
	 */
	@SuppressWarnings("unchecked")
	public boolean setCalculationValue(ValueKey key, @Nullable Object value) {
		InstanceDocumentEntry entry = key.getValueEntryToWrite(valueManager);
		if (entry == null) {
			return false;
		}
		// The calculation value is set without the taxonomy element.
		boolean changed = entry.setCalculationValue(value);
		if (changed) {
			changed(key);
		}
		return changed;
	}

	/**
	 * Whether the accounts of a field with the detail outline "Kontennachweis" are sent along.
	 */
	public void setIsSendData(FieldKey key, Boolean sendData) {
		InstanceDocumentEntry entry = key.getValueEntryToWrite(valueManager);
		// Only a ValuePerAccountValueEntry carries this flag; for any other entry the call does
		// nothing. A null flag is stored as false, and listeners are only told when setSendData
		// reports a change.
		if (entry instanceof ValuePerAccountValueEntry && ((ValuePerAccountValueEntry) entry).setSendData(Boolean.TRUE.equals(sendData))) {
			changed(key);
		}
	}

	// ------------------------------------------------------------------------------------------------
	// detail rows

	public void setDetailText(FieldKey rowKey, @Nullable String text) {
		changeDetailRow(rowKey, row -> row.setText(text));
	}

	public void setDetailAccountCode(FieldKey rowKey, @Nullable String accountCode) {
		changeDetailRow(rowKey, row -> row.setAccountCode(accountCode));
	}

	public void setDetailAccountName(FieldKey rowKey, @Nullable String accountName) {
		changeDetailRow(rowKey, row -> row.setAccountName(accountName));
	}

	public void setDetailShareholderID(FieldKey rowKey, @Nullable String shareholderID) {
		changeDetailRow(rowKey, row -> row.setShareholderID(shareholderID));
	}

	public void setDetailReconciliationID(FieldKey rowKey, Name reconciliationID) {
		changeDetailRow(rowKey, row -> row.setReconciliationID(reconciliationID));
	}

	public void setDetailDate(FieldKey rowKey, Date date) {
		// A null date is stored as Date.NIL, never as null.
		changeDetailRow(rowKey, row -> row.setDate(date == null ? Date.NIL : date));
	}

	public void setDetailTransactionCurrency(FieldKey rowKey, @Nullable InstanceDocumentCurrency currency) {
		changeDetailRow(rowKey, row -> row.setTransactionCurrency(currency));
	}

	public void setDetailTransactionCurrencyCalculationValue(FieldKey rowKey, @Nullable FormattedNumber value) {
		changeDetailRow(rowKey, row -> row.setTransactionCurrencyCalculationValue(value));
	}

	public void setDetailTransactionCurrencyDisplayValue(FieldKey rowKey, @Nullable FormattedNumber value) {
		// The element is resolved once, before the lambda, and captured by it.
		ValueEntryElement element = element(rowKey);
		changeDetailRow(rowKey, row -> row.setTransactionCurrencyDisplayValue(value, element));
	}

	public void setDetailTransactionCurrencyDebitCredit(FieldKey rowKey, String debitCredit) {
		ValueEntryElement element = element(rowKey);
		changeDetailRow(rowKey, row -> row.setTransactionCurrencyDebitCredit(debitCredit, element));
	}

	/**
	 * Throws when the key does not lead to a single detail row. The notification is sent
	 * unconditionally, even if the setter left the row as it was.
	 */
	private void changeDetailRow(FieldKey rowKey, Consumer<InstanceDocumentEditorDetailOutlineEntry> change) {
		InstanceDocumentEntry entry = rowKey.getValueEntryToWrite(valueManager);
		if (!(entry instanceof InstanceDocumentEditorDetailOutlineEntry)) {
			throw new IllegalArgumentException("snh - entry has no detail outline");
		}
		change.accept((InstanceDocumentEditorDetailOutlineEntry) entry);
		changed(rowKey);
	}

	/**
	 * Inserts an empty row at the index of the key (at the end when the index is beyond it); for a
	 * key with an account the row belongs to that account.
	 */
	public void addDetailOutlineRow(FieldKey rowKey) {
		// The row index is dropped so the key addresses the whole cell that holds the rows.
		FieldKey cellKey = rowKey.copyWithoutDetailoulineIndex();
		InstanceDocumentValueEntry cell = valueManager.getStoredCellEntry(cellKey, true);
		if (!(cell instanceof DetailOutlineValueEntry)) {
			throw new IllegalArgumentException("snh - entry has no detail outline");
		}
		List rows = ((DetailOutlineValueEntry<?, ?>) cell).getValueEntryList();
		// The index is clamped into 0..size. With 3 rows, an index of 7 becomes 3 (append), and a
		// negative index becomes 0.
		int index = Math.max(0, Math.min(rowKey.getDetailOutlineIndex(), rows.size()));
		List<Object> newOrder = new ArrayList<Object>(rows);
		// The new row is inserted into a copy so reorderRows can shift comments. Inserting at 1
		// into [a,b,c] moves b's comments from 1 to 2 and c's from 2 to 3; the new row is not in
		// the old list and gets no move.
		Object newRow = valueManager.createDetailRow(cell, rowKey.getAccountChildFilter());
		newOrder.add(index, newRow);
		reorderRows(cellKey, rows, newOrder);
		// Listeners are notified with the cell key, not with the row key.
		changed(cellKey);
	}

	public void removeDetailOutlineRow(FieldKey rowKey) {
		List<FieldKey> keys = new ArrayList<>();
		keys.add(rowKey);
		removeDetailOutlineRows(keys);
	}

	/**
	 * Removes the rows the keys stand for; rows reached through a calculated key are removed where
	 * they are stored.
	 */
	public void removeDetailOutlineRows(List<FieldKey> rowKeys) {
		// Groups row indices by their stored cell, keeping the cells in the order in which their
		// keys first appear.
		Map<FieldKey, List<Integer>> indicesByCell = new LinkedHashMap<>();
		for (FieldKey rowKey : rowKeys) {
			FieldKey origin = valueManager.getDetailOriginFieldKey(rowKey);
			// Keys whose stored origin carries no row index are skipped.
			if (origin.getDetailOutlineIndex() > ValueKey.NO_ROW_VALUE) {
				indicesByCell.computeIfAbsent(origin.copyWithoutDetailoulineIndex(), k -> new ArrayList<>()).add(origin.getDetailOutlineIndex());
			}
		}
		for (Map.Entry<FieldKey, List<Integer>> entry : indicesByCell.entrySet()) {
			FieldKey cellKey = entry.getKey();
			InstanceDocumentValueEntry cell = valueManager.getStoredCellEntry(cellKey, false);
			// Cells that are not stored, or have no detail outline, are skipped without error.
			if (!(cell instanceof DetailOutlineValueEntry)) {
				continue;
			}
			List rows = ((DetailOutlineValueEntry<?, ?>) cell).getValueEntryList();
			List<Integer> indices = entry.getValue();
			// Removing from the highest index down keeps the lower indices valid. For [a,b,c,d]
			// with indices 1 and 3, removing 3 and then 1 leaves [a,c]; ascending order would take
			// out b and then find index 3 past the end.
			indices.sort(Comparator.reverseOrder());
			List<Object> newOrder = new ArrayList<Object>(rows);
			for (int index : indices) {
				// Indices past the end of the list are ignored.
				if (index < newOrder.size()) {
					// The removed row's comments are dropped here; reorderRows then moves the
					// comments of the rows that slide down.
					valueManager.comment().prepareForRemoveEntryAndChildren(withIndex(cellKey, index));
					newOrder.remove(index);
				}
			}
			reorderRows(cellKey, rows, newOrder);
			changed(cellKey);
		}
	}

	public void moveDetailOutlineRow(FieldKey rowKey, int newIndex) {
		// Works on the stored origin of the key, so the row is moved where it is stored.
		FieldKey origin = valueManager.getDetailOriginFieldKey(rowKey);
		FieldKey cellKey = origin.copyWithoutDetailoulineIndex();
		InstanceDocumentValueEntry cell = valueManager.getStoredCellEntry(cellKey, false);
		if (!(cell instanceof DetailOutlineValueEntry)) {
			return;
		}
		List rows = ((DetailOutlineValueEntry<?, ?>) cell).getValueEntryList();
		int index = origin.getDetailOutlineIndex();
		// An unknown cell or an index outside the list leaves everything unchanged.
		if (index < 0 || index >= rows.size()) {
			return;
		}
		List<Object> newOrder = new ArrayList<Object>(rows);
		Object row = newOrder.remove(index);
		// The target index is clamped against the list after removal. Moving 0 to 5 in [a,b,c]
		// gives [b,c] and then inserts at 2, so the result is [b,c,a].
		newOrder.add(Math.max(0, Math.min(newIndex, newOrder.size())), row);
		reorderRows(cellKey, rows, newOrder);
		changed(cellKey);
	}

	/**
	 * Moves a row to the cell of another dimension key and returns its new key.
	 */
	public FieldKey moveDetailOutlineRowToOtherDimKey(FieldKey rowKey, FieldKey targetKey) {
		FieldKey origin = valueManager.getDetailOriginFieldKey(rowKey);
		FieldKey cellKey = origin.copyWithoutDetailoulineIndex();
		// The target cell keeps the concept and account filter of the origin and takes only the
		// dimension key from targetKey.
		FieldKey targetCellKey = InstanceDocumentValueManager.createFieldKey(origin.getConceptElementUUID(), origin.getAccountChildFilter(),
			targetKey.getDimensionKey());
		InstanceDocumentValueEntry cell = valueManager.getStoredCellEntry(cellKey, false);
		// The unchanged rowKey is returned when there is no stored detail cell or the origin index
		// is past its end.
		if (!(cell instanceof DetailOutlineValueEntry) || origin.getDetailOutlineIndex() >= ((DetailOutlineValueEntry<?, ?>) cell).getValueEntryList().size()) {
			return rowKey;
		}
		InstanceDocumentValueEntry target = valueManager.getStoredCellEntry(targetCellKey, true);
		List targetRows = ((DetailOutlineValueEntry<?, ?>) target).getValueEntryList();
		// The moved row becomes the last row of the target cell, so its new index is the current
		// size of the target list.
		FieldKey newKey = withIndex(targetCellKey, targetRows.size());
		// The comment move for the row is queued before reorderRows. If later rows shift, it is
		// committed along with their moves; otherwise doUpdateForValueEntries below commits it.
		valueManager.comment().prepareForUpdateValueEntry(origin, newKey);
		List rows = ((DetailOutlineValueEntry<?, ?>) cell).getValueEntryList();
		List<Object> newOrder = new ArrayList<Object>(rows);
		Object row = newOrder.remove(origin.getDetailOutlineIndex());
		reorderRows(cellKey, rows, newOrder);
		// Appended directly to the stored target list.
		targetRows.add(row);
		valueManager.comment().doUpdateForValueEntries();
		changed(cellKey);
		// Both the source cell and the target cell are notified.
		changed(targetCellKey);
		return newKey;
	}

	/**
	 * Brings the rows into the new order and moves the comments of rows whose index changes along.
	 */
	@SuppressWarnings("unchecked")
	private void reorderRows(FieldKey cellKey, List rows, List<Object> newOrder) {
		// Tracks whether any surviving row changed position, so comments are only updated when
		// needed.
		boolean moved = false;
		for (int newIndex = 0; newIndex < newOrder.size(); newIndex++) {
			// Rows that are new have oldIndex -1 and get no comment move; removed rows are not in
			// newOrder and are never visited. Going from [a,b,c] to [a,c] queues only c's move
			// from 2 to 1.
			int oldIndex = indexOfIdentical(rows, newOrder.get(newIndex));
			if (oldIndex >= 0 && oldIndex != newIndex) {
				valueManager.comment().prepareForUpdateValueEntry(withIndex(cellKey, oldIndex), withIndex(cellKey, newIndex));
				moved = true;
			}
		}
		// The stored list is refilled in place, so the cell keeps the same list object.
		rows.clear();
		rows.addAll(newOrder);
		if (moved) {
			valueManager.comment().doUpdateForValueEntries();
		}
	}

	/**
	 * Uses identity instead of equals so that two rows with equal content are still told apart.
	 */
	private static int indexOfIdentical(List<?> list, Object o) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the cell key with a row index, giving the key under which that row's comments are
	 * stored.
	 */
	private static FieldKey withIndex(FieldKey cellKey, int index) {
		return InstanceDocumentValueManager.createFieldKey(cellKey.getConceptElementUUID(), cellKey.getAccountChildFilter(), cellKey.getDimensionKey(), index);
	}

	// ------------------------------------------------------------------------------------------------
	// cells of multi-dimensional concepts

	public void moveMultiDimRow(ConceptElement element, int fromIndex, int toIndex) {
		InstanceDocumentValueEntry entry = valueManager.getStoredEntry(element.getUUID());
		if (!(entry instanceof MultiDimensionalValueEntry)) {
			return;
		}
		List<? extends InstanceDocumentEditorMultiDimEntry> cells = ((MultiDimensionalValueEntry) entry).getValueEntryList();
		if (fromIndex < 0 || fromIndex >= cells.size()) {
			return;
		}
		// The cells are reordered in place in the stored list; the rows inside the cells are not
		// touched.
		move(cells, fromIndex, toIndex);
		// The notification uses the key of the whole concept.
		valueManager.valueChanged(InstanceDocumentValueManager.createFieldKey(element), AbstractInstanceDocumentValueEditorModel.MULTI_DIMENSION_CHANGED);
	}

	private static <E> void move(List<E> list, int fromIndex, int toIndex) {
		E element = list.remove(fromIndex);
		list.add(Math.max(0, Math.min(toIndex, list.size())), element);
	}

	/**
	 * Removes the cell of the key together with its comments.
	 */
	public void removeMultiDimRow(FieldKey cellKey) {
		InstanceDocumentValueEntry entry = valueManager.getStoredEntry(cellKey.getConceptElementUUID());
		if (!(entry instanceof MultiDimensionalValueEntry)) {
			return;
		}
		MultiDimensionalValueEntry multiEntry = (MultiDimensionalValueEntry) entry;
		InstanceDocumentEditorMultiDimEntry cell = multiEntry.findEntry(cellKey.getDimensionKey());
		if (cell != null) {
			// Comments are only cleared when the key has a filled dimension key; the cell is
			// removed either way.
			if (cellKey.isDimKeyFilled()) {
				valueManager.comment().prepareForRemoveEntryAndChildren(
					InstanceDocumentValueManager.createFieldKey(cellKey.getConceptElementUUID(), cellKey.getDimensionKey()));
			}
			// Removes the cell found above by matching the object.
			multiEntry.getValueEntryList().remove(cell);
			valueManager.valueChanged(cellKey, AbstractInstanceDocumentValueEditorModel.MULTI_DIMENSION_CHANGED);
		}
	}

	/**
	 * Moves the values of a cell to another dimension key. With an account only the rows of that
	 * account move, into the cell of the other key.
	 */
	@SuppressWarnings("unchecked")
	public void moveValuesToOtherDimKey(ConceptElement element, @Nullable AccountChildKey account, List<UUID> fromKey, List<UUID> toKey) {
		InstanceDocumentValueEntry entry = valueManager.getStoredEntry(element.getUUID());
		// Nothing happens when the concept has no multi-dimensional entry or the two keys are
		// equal.
		if (!(entry instanceof MultiDimensionalValueEntry) || Util.equals(fromKey, toKey)) {
			return;
		}
		MultiDimensionalValueEntry multiEntry = (MultiDimensionalValueEntry) entry;
		InstanceDocumentEditorMultiDimEntry cell = multiEntry.findEntry(fromKey);
		if (cell == null) {
			return;
		}
		FieldKey fromCellKey = InstanceDocumentValueManager.createFieldKey(element.getUUID(), fromKey);
		FieldKey toCellKey = InstanceDocumentValueManager.createFieldKey(element.getUUID(), toKey);
		// Without an account the whole cell is renamed to the new key, which is refused when a
		// cell with that key already exists. The key list is copied, so later changes to the
		// caller's list do not reach the cell.
		if (account == null) {
			if (multiEntry.findEntry(toKey) != null) {
				return;
			}
			valueManager.comment().prepareForUpdateValueEntry(fromCellKey, toCellKey);
			cell.setDimensionKey(new ArrayList<>(toKey));
			valueManager.comment().doUpdateForValueEntries();
		} else if (cell.getValueEntry() instanceof DetailOutlineValueEntry) {
			List rows = ((DetailOutlineValueEntry<?, ?>) cell.getValueEntry()).getValueEntryList();
			// The target cell is created when it does not exist yet.
			List target = ((DetailOutlineValueEntry<?, ?>) multiEntry.getOrCreateEntry(valueManager, element, toKey).getValueEntry()).getValueEntryList();
			List<Object> remaining = new ArrayList<Object>();
			for (Object row : rows) {
				InstanceDocumentEditorDetailOutlineEntry detailRow = (InstanceDocumentEditorDetailOutlineEntry) row;
				if (Util.equals(detailRow.getAccountCode(), account.getAccountCode()) && Util.equals(detailRow.getAccountName(), account.getAccountName())) {
					// Each matching row's comments are queued to move to the index at which it is
					// about to be appended to the target.
					valueManager.comment().prepareForUpdateValueEntry(withIndex(fromCellKey, indexOfIdentical(rows, row)), withIndex(toCellKey, target.size()));
					target.add(row);
				} else {
					remaining.add(row);
				}
			}
			// The remaining rows close up in the source cell, and reorderRows queues the comment
			// moves for the rows that shift.
			reorderRows(fromCellKey, rows, remaining);
			valueManager.comment().doUpdateForValueEntries();
		}
		// Both keys are notified whenever execution reaches this point, including the case where
		// nothing moved.
		valueManager.valueChanged(fromCellKey, AbstractInstanceDocumentValueEditorModel.MULTI_DIMENSION_CHANGED);
		valueManager.valueChanged(toCellKey, AbstractInstanceDocumentValueEditorModel.MULTI_DIMENSION_CHANGED);
	}

	// ------------------------------------------------------------------------------------------------
	// table rows

	/**
	 * Inserts an empty row at the index (at the end when the index is beyond it).
	 */
	public void addTableRow(TableElement table, int index) {
		List<TaxonomyTableValueRow> rows = valueManager.getOrCreateRowList(table.getUUID());
		// The new row is built from the table's column list, and the index is clamped as for
		// detail rows.
		rows.add(Math.max(0, Math.min(index, rows.size())), new TaxonomyTableValueRow(table.getTableColumnElementList()));
		valueManager.rowsOfTableChanged(table);
	}

	/**
	 * Removes the rows with the given indices.
	 */
	public void removeTableRow(TableElement table, List<Integer> indices) {
		List<TaxonomyTableValueRow> rows = valueManager.getOrCreateRowList(table.getUUID());
		List<Integer> sorted = new ArrayList<>(indices);
		// Removes from the highest index down, as for detail rows; invalid indices are skipped,
		// and the table is reported as changed even when nothing was removed.
		sorted.sort(Comparator.reverseOrder());
		for (int index : sorted) {
			if (index >= 0 && index < rows.size()) {
				rows.remove(index);
			}
		}
		valueManager.rowsOfTableChanged(table);
	}

	public void moveTableRow(TableElement table, int fromIndex, int toIndex) {
		List<TaxonomyTableValueRow> rows = valueManager.getOrCreateRowList(table.getUUID());
		// The table is only reported as changed when fromIndex points at an existing row; move
		// clamps toIndex.
		if (fromIndex >= 0 && fromIndex < rows.size()) {
			move(rows, fromIndex, toIndex);
			valueManager.rowsOfTableChanged(table);
		}
	}

	// ------------------------------------------------------------------------------------------------

	private ValueEntryElement element(ValueKey key) {
		return key.getValueEntryElement(valueManager.getTaxonomyCache());
	}

	/**
	 * Any key that is neither a FieldKey nor a TableKey triggers no notification at all.
	 */
	private void changed(ValueKey key) {
		if (key instanceof FieldKey) {
			valueManager.valueChanged((FieldKey) key, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
		} else if (key instanceof TableKey) {
			valueManager.tableKeyChanged((TableKey) key);
		}
	}
}
