package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.ValuePerAccountPerTransactionCurrencyValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountPerTransactionEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ln.base_data.text.Name;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Value of a field with the detail outline "Kontennachweis je TW": one amount per account and
 * transaction currency, each with its value in the local currency.
 */
public class ValuePerAccountPerTransactionValueEntry
		extends AbstractAdditionalChildrenValueEntry<InstanceDocumentEditorValuePerAccountPerTransactionEntry, InstanceDocumentEditorValuePerAccountPerTransactionEntry>
		implements InstanceDocumentTransactionCurrencyValueEntry {

	private static final long serialVersionUID = -6870617125941838061L;

	private final List<InstanceDocumentEditorValuePerAccountPerTransactionEntry> entries = new ArrayList<>();

	@NotNull
	private final InstanceDocumentCurrency localCurrency;

	public ValuePerAccountPerTransactionValueEntry(@NotNull InstanceDocumentCurrency localCurrency) {
		this.localCurrency = localCurrency;
	}

	@NotNull
	@Override
	public List<InstanceDocumentEditorValuePerAccountPerTransactionEntry> getValueEntryList() {
		return entries;
	}

	public List<InstanceDocumentEditorValuePerAccountPerTransactionEntry> getValuePerAccountPerTransactionEntryList() {
		return entries;
	}

	@NotNull
	@Override
	public List<InstanceDocumentEditorValuePerAccountPerTransactionEntry> getEntryValuePerTransactionCurrencyContainerList() {
		return entries;
	}

	@Override
	public void createEntry(AccountChildKey accountChildKey) {
		if (accountChildKey != null) {
			addAccountEntry(new InstanceDocumentEditorValuePerAccountPerTransactionEntry(localCurrency, accountChildKey));
		}
	}

	@Override
	public Set<InstanceDocumentCurrency> getAllUsedTransactionCurrencies() {
		Set<InstanceDocumentCurrency> result = new HashSet<>();
		for (InstanceDocumentEditorValuePerAccountPerTransactionEntry entry : entries) {
			result.add(entry.getTransactionCurrency());
		}
		return result;
	}

	/**
	 * Rows per account carry no reconciliation ID, so none of them matches.
	 */
	@Override
	public List<InstanceDocumentEditorValuePerAccountPerTransactionEntry> getAndRemoveValueEntriesByReconciliationID(Name reconciliationID, Name postingReference,
			InstanceDocumentCurrency transactionCurrency, InstanceDocumentCurrency reportingCurrency, InstanceDocumentCurrency groupReportingCurrency) {
		return Collections.emptyList();
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public String getStringCalculationValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		FormattedNumber value = getDisplayValue(valueManager, element);
		return value == null ? "" : value.toString();
	}

	@Override
	public InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager valueManager, FieldKey key, CubeContext cubeContext) {
		return ValuePerAccountPerTransactionCurrencyValueEditor.create(valueManager, key, cubeContext);
	}

	@Override
	public InstanceDocumentEditorValuePerAccountPerTransactionEntry prepareForCombine(InstanceDocumentEditorValuePerAccountPerTransactionEntry subEntry,
			InstanceDocumentValueManager valueManager, FieldKey thisKey, FieldKey otherKey, AggregationType aggregationType) {
		FieldKey key = subEntry.getOriginalKey() == null ? otherKey : subEntry.getOriginalKey();
		InstanceDocumentEditorValuePerAccountPerTransactionEntry copy = new InstanceDocumentEditorValuePerAccountPerTransactionEntry(key, subEntry);
		copy.setAggregationType(aggregationType);
		return copy;
	}

	@Override
	public int addOrCombineSubEntry(InstanceDocumentEditorValuePerAccountPerTransactionEntry subEntry, InstanceDocumentValueManager valueManager,
			FieldKey thisKey, FieldKey otherKey, AggregationType aggregationType) {
		AccountChildKey filter = thisKey.getAccountChildFilter();
		if (filter != null && (!Util.equals(filter.getAccountCode(), subEntry.getAccountCode())
				|| !Util.equals(filter.getAccountName(), subEntry.getAccountName()))) {
			return -1;
		}
		addAccountEntry(prepareForCombine(subEntry, valueManager, thisKey, otherKey, aggregationType));
		return entries.size() - 1;
	}

	@Override
	public boolean combine(InstanceDocumentValueManager valueManager, TaxonomyDependencyCache cache, FieldKey thisKey,
			TaxonomyDependencyCache otherCache, InstanceDocumentValueEntry other, FieldKey otherKey, AggregationType aggregationType) {
		if (other instanceof ValuePerAccountPerTransactionValueEntry) {
			List<InstanceDocumentEditorValuePerAccountPerTransactionEntry> otherEntries = ((ValuePerAccountPerTransactionValueEntry) other).getValueEntryList();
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
		return entries.equals(((ValuePerAccountPerTransactionValueEntry) o).entries);
	}

	@Override
	public int hashCode() {
		return Objects.hash(entries);
	}
}
