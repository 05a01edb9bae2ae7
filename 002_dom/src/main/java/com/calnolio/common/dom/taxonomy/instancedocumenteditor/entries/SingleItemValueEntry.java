/*
 * Holds an ordered list of single-item rows for one position of an account tree, and exposes their
 * signed sum as a read-only numeric value. getCalculationValue recomputes the sum through
 * sumValues on every call. getDisplayValue and getDebitCredit pass that sum to
 * convertInternalToDisplayValue and calculateDebitCredit. combine takes rows from another
 * single-item entry, or recursively from each sub-entry of a multi-dimensional entry, and hands
 * each row to addOrCombineSubEntry with a field key built for it. prepareForCombine builds a
 * rescaled copy of such a row. Both value setters refuse changes, so rows can only change through
 * setValueEntryList or through the list returned by getValueEntryList.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.SingleItemValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * ValueEntry (Rohdaten) für einen normalen Konten-Baum und einzelne Positionen in dem Baum.
 * Nur die Kapselung der einzelnen Single-Items.
 */
public class SingleItemValueEntry implements InstanceDocumentValueEntry<FormattedNumber, FormattedNumber, FormattedNumber>,
		InstanceDocumentDecimalValueEntry,
		DetailOutlineValueEntry<InstanceDocumentEditorSingleItemEntry, InstanceDocumentEditorSingleItemEntry>,
		DebitCreditValueEntry {

	private static final long serialVersionUID = 1108597934481000054L;

	/**
	 * getValueEntryList hands out this list itself, so a caller that modifies it changes this
	 * entry. When another entry is combined into one, a row's position in that entry's list
	 * becomes the index in the field key built for it.
	 */
	private final List<InstanceDocumentEditorSingleItemEntry> entries 		// Struktur in der Liste ist wichtig.
		= new ArrayList<InstanceDocumentEditorSingleItemEntry>();


	// ======================================================================
	// constructor
	// ======================================================================

	public SingleItemValueEntry() {
	}

	/**
	 * Copies the element references of the given list into this entry's own list, so later changes
	 * to the given list are not seen here; a null list makes addAll throw a NullPointerException.
	 */
	public SingleItemValueEntry(final List<InstanceDocumentEditorSingleItemEntry> entries) {
		this();
		this.entries.addAll(entries);
	}


	// ======================================================================
	// public operations
	// ======================================================================

	@Override
	public FormattedNumber getDisplayValue(final InstanceDocumentValueManager manager,					// Wert in der UI
			final ValueEntryElement entryElement) {
		// No display value is stored: it is the freshly computed sum, converted for the element,
		// so it changes whenever the rows change.
		return convertInternalToDisplayValue(getCalculationValue(manager, entryElement), entryElement);
	}

	@Override
	public boolean setDisplayValue(final FormattedNumber displayValue,
			final ValueEntryElement entryElement) {
		// The value is derived from the rows, so an edit of the total is rejected and false
		// reports that nothing changed.
		return false;	// read-only!
	}

	@Override
	public FormattedNumber getCalculationValue(final InstanceDocumentValueManager manager,				// Wert im Speicher
			final ValueEntryElement entryElement) {
		return sumValues(manager, entryElement);
	}

	@Override
	public boolean setCalculationValue(final FormattedNumber calculationValue) {
		// Refused for the same reason as setDisplayValue: the sum is derived and is never stored.
		return false;	// read-only!
	}

	@Override
	public String getDebitCredit(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		// Debit or credit is derived from the computed sum for the element, not from any single
		// row.
		return calculateDebitCredit(getCalculationValue(manager, entryElement), entryElement);
	}

	@Override
	@NotNull
	public List<InstanceDocumentEditorSingleItemEntry> getValueEntryList() {
		return entries;
	}

	/**
	 * Replaces all rows in order, keeping this entry's own list object, and always returns true.
	 */
	public boolean setValueEntryList(final List<InstanceDocumentEditorSingleItemEntry> valueEntryList) {
		entries.clear();
		entries.addAll(valueEntryList);
		return true;
	}

	public @NotNull Data getTypeData() {
		return DetailOutlineEnum.SINGLE_ITEM.getNameData();
	}

	@Override
	public InstanceDocumentValueEditor createValueEditor(final InstanceDocumentValueManager manager,
			final FieldKey fieldKey,
			final CubeContext cubeContext) {
		return SingleItemValueEditor.create(manager, fieldKey, cubeContext);
	}


	// ======================================================================
	// InstanceDocumentValueEntry methods
	// ======================================================================

	@Override
	public boolean isEmpty() {
		// Only the row count matters: an entry whose rows all have null values is still not empty.
		return entries.isEmpty();
	}

	@Override
	public String getStringCalculationValue(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		final FormattedNumber value = getDisplayValue(manager, entryElement);
		return value != null ? value.toString() : "";
	}

	@Override
	public boolean combine(final InstanceDocumentValueManager manager,
			final TaxonomyDependencyCache dependencies1,
			final FieldKey fieldKey1,
			final TaxonomyDependencyCache dependencies2,
			final InstanceDocumentValueEntry otherValueEntry,
			final FieldKey fieldKey2,
			final AggregationType aggregationMultiplier) {

		// Example: if the other entry has three rows, they are passed on with keys that keep
		// fieldKey2's concept, account filter and dimension key and get the indices 0, 1 and 2.
		if (otherValueEntry instanceof SingleItemValueEntry) {
			int dimensionIdx = 0;
			for (final InstanceDocumentEditorSingleItemEntry otherEntry : ((SingleItemValueEntry) otherValueEntry).getValueEntryList()) {
				final FieldKey otherFieldKey = InstanceDocumentValueManager.createFieldKey(
						fieldKey2.getConceptElementUUID(),
						fieldKey2.getAccountChildFilter(),
						fieldKey2.getDimensionKey(),
						dimensionIdx);
				addOrCombineSubEntry(otherEntry, manager, fieldKey1, otherFieldKey, aggregationMultiplier);
				dimensionIdx++;
			}
			return true;	// handled!
		}

		// A multi-dimensional entry is unpacked: each non-null sub-entry is combined recursively
		// under a key made of fieldKey2's concept and filter plus that row's dimension key. The
		// first sub-entry that is not handled stops the loop with false, and rows merged before it
		// stay merged.
		if (otherValueEntry instanceof MultiDimensionalValueEntry) {
			for (final InstanceDocumentEditorMultiDimEntry otherEntry : ((MultiDimensionalValueEntry) otherValueEntry).getValueEntryList()) {
				final List<UUID> dimensionKey = otherEntry.getDimensionKey();
				final InstanceDocumentValueEntry otherSubEntry = otherEntry.getValueEntry();
				if (otherSubEntry != null &&
						!combine(manager, dependencies1, fieldKey1, dependencies2, otherSubEntry,
								InstanceDocumentValueManager.createFieldKey(fieldKey2.getConceptElementUUID(), fieldKey2.getAccountChildFilter(), dimensionKey),
								aggregationMultiplier)) {
					return false;
				}
			}
			return true;	// handled!
		}

		// Any other entry type is left alone, and this entry is unchanged.
		return false;	// not handled!
	}

	@Override
	public InstanceDocumentEditorSingleItemEntry prepareForCombine(final InstanceDocumentEditorSingleItemEntry entry,
			final InstanceDocumentValueManager manager,
			final FieldKey key1, final FieldKey key2, final AggregationType aggregationMultiplier) {

		// The row's value is converted with MathUtil.convert from its own decimals to the decimals
		// of key1's element, so the copy matches the target's scale; a null value stays null.
		FormattedNumber value = entry.getCalculationValue();
		final int decimals = InstanceDocumentEditorUtil.getDecimals(manager, key1.getValueEntryElement(manager.getTaxonomyCache()));
		if (value != null) {
			value = new FormattedNumber(MathUtil.convert(value.longValue(), value.getDecimals(), decimals), decimals, false);
		}

		// A row that already carries an original key keeps it, so a row that is merged again still
		// points to its first source; otherwise key2 becomes its origin.
		final FieldKey originalKey = entry.getOriginalKey() != null ? entry.getOriginalKey() : key2;

		// The origin must not carry an account child filter; if it does, the merge fails with an
		// IllegalStateException.
		if (originalKey.getAccountChildFilter() != null) {
			throw new IllegalStateException("snh - original has Accountcode");
		}

		final InstanceDocumentEditorSingleItemEntry resultEntry = new InstanceDocumentEditorSingleItemEntry(originalKey, entry.getText(), value, entry.getAggregationType());
		// The row's own aggregation type is set on construction and then replaced by the
		// multiplier, so the multiplier decides whether the copy is added or subtracted in
		// sumValues.
		resultEntry.setAggregationType(aggregationMultiplier);

		return resultEntry;
	}


	// ======================================================================
	// DecimalValueEntry methods
	// ======================================================================

	@Override
	public Integer getDecimals() {
		// Decimals come from the first row with a non-null value. Later rows are not checked, and
		// null is returned when the list is empty or no row has a value.
		if (!entries.isEmpty()) {
			for (final InstanceDocumentEditorSingleItemEntry entry : entries) {
				final FormattedNumber fn = entry.getCalculationValue();
				if (fn != null) {
					return fn.getDecimals();
				}
			}
		}
		return null;
	}


	// ======================================================================
	// equality
	// ======================================================================

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final SingleItemValueEntry that = (SingleItemValueEntry) o;

		// Equality depends on the rows and their order, so the same rows in a different order are
		// unequal.
		return entries.equals(that.entries);
	}

	@Override
	public int hashCode() {
		return entries.hashCode();
	}


	// ======================================================================
	// helpers
	// ======================================================================

	FormattedNumber sumValues(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		// The total is a long. Values are added via longValue without regard to each row's own
		// decimals, and overflow wraps around without an error.
		long sum = 0L;
		// The result is labelled with the element's decimals, not with the decimals of the rows.
		final int decimals = InstanceDocumentEditorUtil.getDecimals(manager, entryElement);

		for (final InstanceDocumentEditorSingleItemEntry entry : entries) {
			if (entry.getCalculationValue() == null) {
				continue;
			}
			// Example: rows PLUS 100, MINUS 30 and one row with a null value give 100 − 30 = 70. A
			// row with any other aggregation type is skipped like a null value.
			if (entry.getAggregationType() == AggregationType.PLUS) {
				sum += entry.getCalculationValue().longValue();
			} else if (entry.getAggregationType() == AggregationType.MINUS) {
				sum -= entry.getCalculationValue().longValue();
			}
		}

		return new FormattedNumber(sum, decimals, false);
	}
}
