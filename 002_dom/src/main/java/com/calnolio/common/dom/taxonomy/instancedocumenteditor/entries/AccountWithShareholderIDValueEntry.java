package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.AccountsWithShareholderIDListEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountWithShareholderIDChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Value of a field with the detail outline "Konto je Gesellschafterschlüssel": one amount per
 * account and shareholder ID. The value of the field is the total of its rows.
 */
public class AccountWithShareholderIDValueEntry extends AbstractAdditionalChildrenValueEntry<InstanceDocumentEditorAccountWithShareholderIDEntry, InstanceDocumentEditorAccountWithShareholderIDEntry> {

	private static final long serialVersionUID = -2158392318207480314L;

	private final List<InstanceDocumentEditorAccountWithShareholderIDEntry> entries = new ArrayList<>();

	public AccountWithShareholderIDValueEntry() {
	}

	public AccountWithShareholderIDValueEntry(List<InstanceDocumentEditorAccountWithShareholderIDEntry> entries) {
		for (InstanceDocumentEditorAccountWithShareholderIDEntry entry : entries) {
			addAccountEntry(entry);
		}
	}

	@NotNull
	@Override
	public List<InstanceDocumentEditorAccountWithShareholderIDEntry> getValueEntryList() {
		return entries;
	}

	@Override
	public void createEntry(AccountChildKey accountChildKey) {
		if (accountChildKey instanceof AccountWithShareholderIDChildKey) {
			addAccountEntry(new InstanceDocumentEditorAccountWithShareholderIDEntry((AccountWithShareholderIDChildKey) accountChildKey));
		} else if (accountChildKey != null) {
			addAccountEntry(new InstanceDocumentEditorAccountWithShareholderIDEntry(accountChildKey.getAccountCode(), accountChildKey.getAccountName(), null, null));
		}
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
		return AccountsWithShareholderIDListEditor.create(valueManager, key, cubeContext);
	}

	@Override
	public InstanceDocumentEditorAccountWithShareholderIDEntry prepareForCombine(InstanceDocumentEditorAccountWithShareholderIDEntry subEntry, InstanceDocumentValueManager valueManager,
			FieldKey thisKey, FieldKey otherKey, AggregationType aggregationType) {
		FieldKey key = subEntry.getOriginalKey() == null ? otherKey : subEntry.getOriginalKey();
		return new InstanceDocumentEditorAccountWithShareholderIDEntry(key, subEntry.getAccountCode(), subEntry.getAccountName(),
			subEntry.getShareholderID(), subEntry.getCalculationValue(), aggregationType);
	}

	/**
	 * Rows of another account list are added one by one, keeping the key of the row they came from;
	 * with an account filter on the target only rows of that account are taken.
	 */
	@Override
	public int addOrCombineSubEntry(InstanceDocumentEditorAccountWithShareholderIDEntry subEntry, InstanceDocumentValueManager valueManager, FieldKey thisKey,
			FieldKey otherKey, AggregationType aggregationType) {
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
		if (other instanceof AccountWithShareholderIDValueEntry) {
			List<InstanceDocumentEditorAccountWithShareholderIDEntry> otherEntries = ((AccountWithShareholderIDValueEntry) other).getValueEntryList();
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
		AccountWithShareholderIDValueEntry that = (AccountWithShareholderIDValueEntry) o;
		return entries.equals(that.entries);
	}

	@Override
	public int hashCode() {
		return Objects.hash(entries);
	}
}
