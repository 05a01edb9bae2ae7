package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.MultiDimensionValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Value entry of a concept with dimensions: it holds one single-dimensional entry per dimension key
 * (one element of each dimension of the cube). The value of the whole entry is the total over all
 * its cells.
 */
public class MultiDimensionalValueEntry<S, T, R> implements InstanceDocumentValueEntry<S, T, R> {

	private static final long serialVersionUID = -3362735062232719497L;

	private final List<InstanceDocumentEditorMultiDimEntry<S, T, R>> entries = new ArrayList<>();

	/** Decimal digits of the local currency, for cells created for amounts. */
	private final int localCurrencyDecimalDigits;

	public MultiDimensionalValueEntry(int localCurrencyDecimalDigits) {
		this.localCurrencyDecimalDigits = localCurrencyDecimalDigits;
	}

	protected int getLocalCurrencyDecimalDigits() {
		return localCurrencyDecimalDigits;
	}

	/**
	 * Creates the empty entry of one cell.
	 */
	protected InstanceDocumentValueEntry createNewSingleDimEntry(InstanceDocumentValueManager valueManager, ConceptElement element) {
		return valueManager.createSingleDimValueEntry(element);
	}

	/**
	 * The live list of cells, in the order they were entered.
	 */
	@NotNull
	public List<InstanceDocumentEditorMultiDimEntry<S, T, R>> getValueEntryList() {
		return entries;
	}

	/**
	 * The entries of all cells that have one.
	 */
	public List<InstanceDocumentValueEntry<S, T, R>> getAllValueEntries() {
		List<InstanceDocumentValueEntry<S, T, R>> result = new ArrayList<>();
		for (InstanceDocumentEditorMultiDimEntry<S, T, R> entry : entries) {
			if (entry.getValueEntry() != null) {
				result.add(entry.getValueEntry());
			}
		}
		return result;
	}

	public void addValueEntry(InstanceDocumentEditorMultiDimEntry<S, T, R> entry) {
		entries.add(entry);
	}

	public boolean removeEditorEntry(InstanceDocumentEditorMultiDimEntry<S, T, R> entry) {
		return entries.remove(entry);
	}

	/**
	 * The cell with exactly this dimension key, or null.
	 */
	@Nullable
	public InstanceDocumentEditorMultiDimEntry<S, T, R> findEntry(@Nullable List<UUID> dimensionKey) {
		for (InstanceDocumentEditorMultiDimEntry<S, T, R> entry : entries) {
			if (Util.equals(entry.getDimensionKey(), dimensionKey)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Returns the cell with this dimension key, creating an empty one when there is none yet.
	 */
	public InstanceDocumentEditorMultiDimEntry<S, T, R> getOrCreateEntry(InstanceDocumentValueManager valueManager, ConceptElement element, List<UUID> dimensionKey) {
		InstanceDocumentEditorMultiDimEntry<S, T, R> entry = findEntry(dimensionKey);
		if (entry == null) {
			entry = new InstanceDocumentEditorMultiDimEntry<>(new ArrayList<>(dimensionKey), createNewSingleDimEntry(valueManager, element));
			entries.add(entry);
		} else if (entry.getValueEntry() == null) {
			entry.setValueEntry(createNewSingleDimEntry(valueManager, element));
		}
		return entry;
	}

	/**
	 * The cells that make up the given dimension key: every element of a filled cell key must be one
	 * of the requested elements or lie below one of them (calculated elements and whole dimensions
	 * stand for their elements).
	 */
	public List<InstanceDocumentEditorMultiDimEntry<S, T, R>> retrieveRelevantMultiDimEntries(TaxonomyDependencyCache cache, Collection<UUID> dimensionKey) {
		List<UUID> requested = new ArrayList<>();
		for (UUID uuid : dimensionKey) {
			if (uuid != null) {
				requested.add(uuid);
			}
		}
		Set<UUID> allowed = cache.getDeepNonCalculatedChildrenUUIDS(requested);
		List<InstanceDocumentEditorMultiDimEntry<S, T, R>> result = new ArrayList<>();
		for (InstanceDocumentEditorMultiDimEntry<S, T, R> entry : entries) {
			if (entry.isDimensionElementElementArrayFilled() && allowed.containsAll(entry.getDimensionKey())) {
				result.add(entry);
			}
		}
		return result;
	}

	public boolean allValuesAreEmpty() {
		for (InstanceDocumentEditorMultiDimEntry<S, T, R> entry : entries) {
			if (!entry.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager valueManager, FieldKey key) {
		return createValueEditor(valueManager, key, null);
	}

	public InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager valueManager, FieldKey key, @Nullable CubeContext cubeContext) {
		return MultiDimensionValueEditor.create(valueManager, key, cubeContext);
	}

	/**
	 * Adds another entry cell by cell: cells of another multi-dimensional entry go to the cell with
	 * the same dimension key, a single entry goes to the cell of its key.
	 */
	@Override
	public boolean combine(InstanceDocumentValueManager sourceManager, TaxonomyDependencyCache sourceCache, FieldKey sourceKey,
			TaxonomyDependencyCache targetCache, InstanceDocumentValueEntry targetValueEntry, FieldKey targetKey, AggregationType at) {
		ConceptElement element = sourceKey.getConceptElement(sourceCache);
		if (targetValueEntry instanceof MultiDimensionalValueEntry) {
			for (Object o : ((MultiDimensionalValueEntry<?, ?, ?>) targetValueEntry).getValueEntryList()) {
				InstanceDocumentEditorMultiDimEntry<?, ?, ?> otherCell = (InstanceDocumentEditorMultiDimEntry<?, ?, ?>) o;
				if (otherCell.getValueEntry() == null || !otherCell.isDimensionElementElementArrayFilled()) {
					continue;
				}
				combineCell(sourceManager, sourceCache, sourceKey, targetCache, element, otherCell.getDimensionKey(), otherCell.getValueEntry(), targetKey, at);
			}
			return true;
		}
		if (targetValueEntry == null || targetKey.getDimensionKey() == null) {
			return false;
		}
		return combineCell(sourceManager, sourceCache, sourceKey, targetCache, element, targetKey.getDimensionKey(), targetValueEntry, targetKey, at);
	}

	private boolean combineCell(InstanceDocumentValueManager manager, TaxonomyDependencyCache cache, FieldKey key, TaxonomyDependencyCache otherCache,
			ConceptElement element, List<UUID> dimensionKey, InstanceDocumentValueEntry otherEntry, FieldKey otherKey, AggregationType at) {
		InstanceDocumentEditorMultiDimEntry<S, T, R> cell = getOrCreateEntry(manager, element, dimensionKey);
		FieldKey cellKey = InstanceDocumentValueManager.createFieldKey(key.getConceptElementUUID(), key.getAccountChildFilter(), dimensionKey);
		FieldKey otherCellKey = InstanceDocumentValueManager.createFieldKey(otherKey.getConceptElementUUID(), otherKey.getAccountChildFilter(), dimensionKey);
		return cell.getValueEntry().combine(manager, cache, cellKey, otherCache, otherEntry, otherCellKey, at);
	}

	/**
	 * The total over all cells, built in a fresh cell entry.
	 */
	@Nullable
	private InstanceDocumentValueEntry<S, T, R> createTotal(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		if (!(element instanceof ConceptElement)) {
			return null;
		}
		ConceptElement concept = (ConceptElement) element;
		InstanceDocumentValueEntry<S, T, R> total = createNewSingleDimEntry(valueManager, concept);
		FieldKey key = InstanceDocumentValueManager.createFieldKey(concept);
		for (InstanceDocumentEditorMultiDimEntry<S, T, R> entry : entries) {
			if (entry.getValueEntry() != null) {
				total.combine(valueManager, valueManager.getTaxonomyCache(), key, valueManager.getTaxonomyCache(), entry.getValueEntry(),
					InstanceDocumentValueManager.createFieldKey(concept.getUUID(), entry.getDimensionKey()), AggregationType.PLUS);
			}
		}
		return total;
	}

	@Override
	public String getStringCalculationValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		InstanceDocumentValueEntry<S, T, R> total = createTotal(valueManager, element);
		return total == null ? "" : total.getStringCalculationValue(valueManager, element);
	}

	@Nullable
	@Override
	public S getDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		InstanceDocumentValueEntry<S, T, R> total = createTotal(valueManager, element);
		return total == null ? null : total.getDisplayValue(valueManager, element);
	}

	@Nullable
	@Override
	public S getCalculationValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		InstanceDocumentValueEntry<S, T, R> total = createTotal(valueManager, element);
		return total == null ? null : total.getCalculationValue(valueManager, element);
	}

	/**
	 * Values are entered per cell, never for the whole entry.
	 */
	@Override
	public boolean setDisplayValue(S value, ValueEntryElement element) {
		return false;
	}

	@Override
	public boolean setCalculationValue(S value) {
		return false;
	}

	@Override
	public List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager valueManager, ValueEntryElement element, boolean highlightChangedValueEntries) {
		return createNewSingleDimEntry(valueManager, (ConceptElement) element).getCellFormatList(valueManager, element, highlightChangedValueEntries);
	}

	@Override
	public String validate() {
		for (InstanceDocumentEditorMultiDimEntry<S, T, R> entry : entries) {
			String message = entry.validate();
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return entries.equals(((MultiDimensionalValueEntry<?, ?, ?>) o).entries);
	}

	@Override
	public int hashCode() {
		return Objects.hash(entries);
	}
}
