package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCalculator;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one table row: input entries created eagerly and calculated entries created lazily and
 * cached.
 */
public final class TaxonomyTableValueRow implements Serializable {
	private static final long serialVersionUID = -5659575478601745683L;
	// key is the Identifier, not UUID
	private final Map<String, InstanceDocumentValueEntry> inputValueEntries = new HashMap<>();
	/**
	 * Cache of formula and sum entries keyed by column element ID; cleared whenever an input is
	 * written.
	 */
	private final Map<UUID, InstanceDocumentValueEntry> calculatedValueEntries = new HashMap<>();

	/**
	 * Only non-calculated columns get entries; calculated values are built on first read.
	 */
	public TaxonomyTableValueRow(List<TableColumnElement> columns) {
        for (TableColumnElement column : columns) {
            if (!column.isCalculated()) {
                inputValueEntries.put(column.getIdentifier(),
                        InstanceDocumentEditorUtil.createValueEntryFromColumn(column));
            }
        }
    }

	public TaxonomyTableValueRow(Map<String, InstanceDocumentValueEntry> inputValueMap, List<TableColumnElement> columns) {
		// Existing entries are kept; only missing input columns are filled with fresh entries.
		this.inputValueEntries.putAll(inputValueMap);
		for (TableColumnElement column : columns) {
			if (inputValueEntries.containsKey(column.getIdentifier())) {
				continue; // nothing to do
			} if (column.isCalculated()) {
				continue; // do nothing, only create entries, when asked to do so
			}

			inputValueEntries.put(column.getIdentifier(), InstanceDocumentEditorUtil.createValueEntryFromColumn(column));
		}
	}

	/**
	 * @return true if all input value column values are empty.
	 */
	public boolean isEmpty() {
		// Null entries count as empty, so a row with no entries at all is empty.
		for (Map.Entry<String, InstanceDocumentValueEntry> entry : inputValueEntries.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (entry.getValue().isEmpty()) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * @return Mapping from column identifier to value. Column is expected to be input, i.e. not "calculated".
	 */
	public Map<String, InstanceDocumentValueEntry> getInputColumnInstanceDocumentValueMap() {
		// Returns the live map, so changes by the caller alter this row.
		return inputValueEntries;
	}

	@Nullable
	public InstanceDocumentValueEntry getValueEntryToRead(InstanceDocumentValueManager valueManager, TableColumnElement column) {
		// Formula and sum entries are built on first read and cached until an input write clears
		// them.
		if (column.isFormula()) {
            InstanceDocumentValueEntry valueEntry = calculatedValueEntries.get(column.getElementID());
			if (valueEntry == null) {
				// create the value, if not existing
				valueEntry = InstanceDocumentCalculator.createTableFormulaValueEntry(this, valueManager, column);
                calculatedValueEntries.put(column.getElementID(), valueEntry);
            }
			return valueEntry;
		} else if (column.isSum()) {
			InstanceDocumentValueEntry valueEntry = calculatedValueEntries.get(column.getElementID());
			if (valueEntry == null) {
				// create the value, if not existing
				valueEntry = valueManager.generateTableSumColumnValueEntry(this, column);
				calculatedValueEntries.put(column.getElementID(), valueEntry);
			}
			return valueEntry;
		}
        // Returns null for an input column with no entry in the map.
        return inputValueEntries.get(column.getIdentifier());
	}

	@Nullable
	public InstanceDocumentValueEntry getValueEntryToWrite(TableColumnElement column) {
		if (column.isFormula() || column.isSum()) {
			throw new IllegalArgumentException("snh - cant write on calculated columns");
		}
		// after writing on input elements, all calculated values must be re-calculated on next read access
		calculatedValueEntries.clear();

		// Creates the entry on demand when the column was absent at construction.
		return inputValueEntries.computeIfAbsent(column.getIdentifier(), id -> InstanceDocumentEditorUtil.createValueEntryFromColumn(column));
	}

	/**
	 * Clears all calculated columns, which shall be read again, to invalidate their "cache".
	 */
	public void clearCalculatedValues() {
		calculatedValueEntries.clear();
	}

	/**
	 * Clear a single calculated column, which shall be read again, to invalidate their "cache"
	 * @param columnElementId The UUID to identify the column.
	 */
	public void clearCalculatedValues(UUID columnElementId) {
		calculatedValueEntries.remove(columnElementId);
	}
}
