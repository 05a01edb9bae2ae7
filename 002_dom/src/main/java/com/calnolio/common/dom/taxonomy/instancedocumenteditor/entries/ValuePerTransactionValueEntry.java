package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.ValuePerTransactionCurrencyValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerTransactionEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Value of a field with the detail outline "Wert je TW": one amount per transaction currency, each
 * with its value in the local currency. The value of the field is the total in local currency.
 */
public class ValuePerTransactionValueEntry
		implements DetailOutlineValueEntry<InstanceDocumentEditorValuePerTransactionEntry, InstanceDocumentEditorValuePerTransactionEntry>,
		InstanceDocumentTransactionCurrencyValueEntry, DebitCreditValueEntry {

	private static final long serialVersionUID = 3140786372014590327L;

	private final List<InstanceDocumentEditorValuePerTransactionEntry> entries = new ArrayList<>();

	@NotNull
	private final InstanceDocumentCurrency localCurrency;

	public ValuePerTransactionValueEntry(@NotNull InstanceDocumentCurrency localCurrency) {
		this.localCurrency = localCurrency;
	}

	/**
	 * Adds an empty row in the local currency and returns it.
	 */
	public InstanceDocumentEditorValuePerTransactionEntry createNewEntry() {
		InstanceDocumentEditorValuePerTransactionEntry entry = new InstanceDocumentEditorValuePerTransactionEntry(localCurrency);
		entries.add(entry);
		return entry;
	}

	@NotNull
	@Override
	public List<InstanceDocumentEditorValuePerTransactionEntry> getValueEntryList() {
		return entries;
	}

	@NotNull
	@Override
	public List<InstanceDocumentEditorValuePerTransactionEntry> getEntryValuePerTransactionCurrencyContainerList() {
		return entries;
	}

	@Override
	public Set<InstanceDocumentCurrency> getAllUsedTransactionCurrencies() {
		Set<InstanceDocumentCurrency> result = new HashSet<>();
		for (InstanceDocumentEditorValuePerTransactionEntry entry : entries) {
			result.add(entry.getTransactionCurrency());
		}
		return result;
	}

	/**
	 * Rows per transaction currency carry no reconciliation ID, so none of them matches.
	 */
	@Override
	public List<InstanceDocumentEditorValuePerTransactionEntry> getAndRemoveValueEntriesByReconciliationID(Name reconciliationID, Name postingReference,
			InstanceDocumentCurrency transactionCurrency, InstanceDocumentCurrency reportingCurrency, InstanceDocumentCurrency groupReportingCurrency) {
		return Collections.emptyList();
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * The total of the local currency values; MINUS rows are subtracted, rows of other aggregation
	 * types are left out.
	 */
	@Override
	public FormattedNumber getCalculationValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		long total = 0;
		for (InstanceDocumentEditorValuePerTransactionEntry entry : entries) {
			FormattedNumber value = entry.getCalculationValue();
			if (value != null) {
				if (entry.getAggregationType() == AggregationType.PLUS) {
					total += value.longValue();
				} else if (entry.getAggregationType() == AggregationType.MINUS) {
					total -= value.longValue();
				}
			}
		}
		return new FormattedNumber(total, InstanceDocumentEditorUtil.getDecimals(valueManager, element), false);
	}

	@Override
	public FormattedNumber getDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		return convertInternalToDisplayValue(getCalculationValue(valueManager, element), element);
	}

	@Override
	public String getDebitCredit(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		return calculateDebitCredit(getCalculationValue(valueManager, element), element);
	}

	@Override
	public String getStringCalculationValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		FormattedNumber value = getDisplayValue(valueManager, element);
		return value == null ? "" : value.toString();
	}

	/**
	 * The total is derived from the rows and cannot be set.
	 */
	@Override
	public boolean setDisplayValue(FormattedNumber value, ValueEntryElement element) {
		return false;
	}

	@Override
	public boolean setCalculationValue(FormattedNumber value) {
		return false;
	}

	@Override
	public InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager valueManager, FieldKey key, CubeContext cubeContext) {
		return ValuePerTransactionCurrencyValueEditor.create(valueManager, key, cubeContext);
	}

	@Override
	public InstanceDocumentEditorValuePerTransactionEntry prepareForCombine(InstanceDocumentEditorValuePerTransactionEntry subEntry, InstanceDocumentValueManager valueManager,
			FieldKey thisKey, FieldKey otherKey, AggregationType aggregationType) {
		FieldKey key = subEntry.getOriginalKey() == null ? otherKey : subEntry.getOriginalKey();
		InstanceDocumentEditorValuePerTransactionEntry copy = new InstanceDocumentEditorValuePerTransactionEntry(key, subEntry);
		copy.setAggregationType(aggregationType);
		return copy;
	}

	@Override
	public boolean combine(InstanceDocumentValueManager valueManager, TaxonomyDependencyCache cache, FieldKey thisKey,
			TaxonomyDependencyCache otherCache, InstanceDocumentValueEntry other, FieldKey otherKey, AggregationType aggregationType) {
		if (other instanceof InstanceDocumentTransactionCurrencyValueEntry) {
			List<? extends InstanceDocumentEditorValuePerTransactionEntry> otherEntries = ((InstanceDocumentTransactionCurrencyValueEntry) other).getEntryValuePerTransactionCurrencyContainerList();
			for (int i = 0; i < otherEntries.size(); i++) {
				addOrCombineSubEntry(otherEntries.get(i), valueManager, thisKey, InstanceDocumentValueManager.createFieldKey(
					otherKey.getConceptElementUUID(), otherKey.getAccountChildFilter(), otherKey.getDimensionKey(), i), aggregationType);
			}
			return true;
		} else if (other instanceof MultiDimensionalValueEntry) {
			for (Object o : ((MultiDimensionalValueEntry<?, ?, ?>) other).getValueEntryList()) {
				InstanceDocumentEditorMultiDimEntry<?, ?, ?> cell = (InstanceDocumentEditorMultiDimEntry<?, ?, ?>) o;
				if (cell.getValueEntry() != null && !combine(valueManager, cache, thisKey, otherCache, cell.getValueEntry(),
						InstanceDocumentValueManager.createFieldKey(otherKey.getConceptElementUUID(), otherKey.getAccountChildFilter(), cell.getDimensionKey()), aggregationType)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return entries.equals(((ValuePerTransactionValueEntry) o).entries);
	}

	@Override
	public int hashCode() {
		return Objects.hash(entries);
	}
}
