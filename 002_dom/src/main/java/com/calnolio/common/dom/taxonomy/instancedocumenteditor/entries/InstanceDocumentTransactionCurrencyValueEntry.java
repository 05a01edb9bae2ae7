/*
 * Numeric value entry whose display, formula and explorer-column values are all FormattedNumber
 * and which also keeps a list of per-transaction-currency value entries. removeValuesByFilter
 * edits that list through its getter.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerTransactionEntry;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public interface InstanceDocumentTransactionCurrencyValueEntry extends InstanceDocumentValueEntry<FormattedNumber, FormattedNumber, FormattedNumber> {

    @NotNull
	List<? extends InstanceDocumentEditorValuePerTransactionEntry> getEntryValuePerTransactionCurrencyContainerList();

	Set<InstanceDocumentCurrency> getAllUsedTransactionCurrencies();

	public List<? extends InstanceDocumentEditorValuePerTransactionEntry> getAndRemoveValueEntriesByReconciliationID(Name reconcilliationID, Name postingReference, InstanceDocumentCurrency transactionCurrency, InstanceDocumentCurrency reportingCurrency, InstanceDocumentCurrency groupReportingCurrency);
	
	/**
	 * Works only if the getter returns the entry's own modifiable list: on a copy the removal is
	 * lost, and on an unmodifiable view removeIf throws UnsupportedOperationException.
	 */
	public default void removeValuesByFilter(Predicate<? super InstanceDocumentEditorValuePerTransactionEntry> toRemoveFilter) {
		getEntryValuePerTransactionCurrencyContainerList()
			.removeIf(toRemoveFilter);
	}
}
