package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.ValuePerAccountsValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Value of a field with the detail outline "Kontennachweis": one amount per account. The value of
 * the field is the total of its accounts; whether the account list is sent with the document is
 * kept per entry.
 */
public class ValuePerAccountValueEntry extends AbstractAdditionalChildrenValueEntry<InstanceDocumentEditorValuePerAccountEntry, InstanceDocumentEditorValuePerAccountEntry>
		implements ValuePerAccountHolder {

	private static final long serialVersionUID = -2158392318207480314L;

	private final List<InstanceDocumentEditorValuePerAccountEntry> entries = new ArrayList<>();

	/** Whether the single accounts are sent along with the total. */
	private boolean sendData = true;

	public ValuePerAccountValueEntry() {
	}

	public ValuePerAccountValueEntry(List<InstanceDocumentEditorValuePerAccountEntry> entries, boolean sendData) {
		for (InstanceDocumentEditorValuePerAccountEntry entry : entries) {
			addAccountEntry(entry);
		}
		this.sendData = sendData;
	}

	@NotNull
	@Override
	public List<InstanceDocumentEditorValuePerAccountEntry> getValueEntryList() {
		return entries;
	}

	public boolean isSendData() {
		return sendData;
	}

	public boolean setSendData(boolean sendData) {
		if (this.sendData == sendData) {
			return false;
		}
		this.sendData = sendData;
		return true;
	}

	@Override
	public void createEntry(AccountChildKey accountChildKey) {
		if (accountChildKey != null) {
			addAccountEntry(new InstanceDocumentEditorValuePerAccountEntry(accountChildKey));
		}
	}

	@Override
	public InstanceDocumentValueEntry createCopyWithEmptyAccountValues() {
		List<InstanceDocumentEditorValuePerAccountEntry> copies = new ArrayList<>();
		for (InstanceDocumentEditorValuePerAccountEntry entry : entries) {
			copies.add(new InstanceDocumentEditorValuePerAccountEntry(entry.getAccountChildKey()));
		}
		return new ValuePerAccountValueEntry(copies, sendData);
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
		return ValuePerAccountsValueEditor.create(valueManager, key, cubeContext);
	}

	@Override
	public InstanceDocumentEditorValuePerAccountEntry prepareForCombine(InstanceDocumentEditorValuePerAccountEntry subEntry, InstanceDocumentValueManager valueManager,
			FieldKey thisKey, FieldKey otherKey, AggregationType aggregationType) {
		FieldKey key = subEntry.getOriginalKey() == null ? otherKey : subEntry.getOriginalKey();
		return new InstanceDocumentEditorValuePerAccountEntry(key, subEntry.getAccountCode(), subEntry.getAccountName(),
			subEntry.getCalculationValue(), aggregationType);
	}

	/**
	 * Rows of another account list are added one by one, keeping the key of the row they came from;
	 * with an account filter on the target only rows of that account are taken.
	 */
	@Override
	public int addOrCombineSubEntry(InstanceDocumentEditorValuePerAccountEntry subEntry, InstanceDocumentValueManager valueManager, FieldKey thisKey,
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
		if (other instanceof ValuePerAccountValueEntry) {
			List<InstanceDocumentEditorValuePerAccountEntry> otherEntries = ((ValuePerAccountValueEntry) other).getValueEntryList();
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
		ValuePerAccountValueEntry that = (ValuePerAccountValueEntry) o;
		return sendData == that.sendData && entries.equals(that.entries);
	}

	@Override
	public int hashCode() {
		return Objects.hash(entries, sendData);
	}
}
