/*
 * Holds one percentage amount as a PercentageNumber for an instance-document editor cell, together
 * with a decimals count that only the constructors set. Display and calculation values are the
 * same object, and both setters go through setCalculationValue. combine folds another entry into
 * this one: it rescales the source's long value to this entry's decimals and adds or subtracts it.
 * A multi-dimensional source is folded one child entry at a time. Editor creation and cell formats
 * are handed to PercentageValueEditor.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.PercentageValueEditor;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.MathUtil;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PercentageValueEntry implements InstanceDocumentDecimalValueEntry, InstanceDocumentValueEntry<FormattedNumber, FormattedNumber, FormattedNumber> {

	private static final long serialVersionUID = 6822459397058706671L;

	private PercentageNumber value;
	private Integer decimals;

	public PercentageValueEntry(final int decimals) {
		this.decimals = decimals;
	}

	public PercentageValueEntry(final PercentageNumber value) {
		this.value = value;
		// A null value leaves decimals null as well.
		decimals = value != null ? value.getDecimals() : null;
	}

	@Override
	public FormattedNumber getDisplayValue(final InstanceDocumentValueManager valueManager, final ValueEntryElement element) {
		return value;
	}

	@Override
	public boolean setDisplayValue(final FormattedNumber displayValue, final ValueEntryElement element) {
		return setCalculationValue(displayValue);
	}

	public @NotNull Data getTypeData() {
		return UIText.DE("Wert");
	}

	@Override
	public InstanceDocumentValueEditor createValueEditor(final InstanceDocumentValueManager valueManager, final FieldKey fieldKey) {
		return PercentageValueEditor.create(valueManager, fieldKey);
	}

	@Override
	public boolean isEmpty() {
		// A stored value whose long value is 0 counts as empty, the same as having no value.
		return value == null || value.longValue() == 0;
	}

	@Override
	public List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager valueManager, ValueEntryElement valueEntryElement, boolean editorRow) {
		// The cell format gets two more decimal places than the element's decimals.
		return PercentageValueEditor.getCellFormatList(InstanceDocumentEditorUtil.getDecimals(valueManager, valueEntryElement) + 2);
	}

	@Override
	public String getStringCalculationValue(final InstanceDocumentValueManager valueManager, final ValueEntryElement element) {
		return value != null ? value.toString() : "";
	}

	@Override
	public FormattedNumber getCalculationValue(final InstanceDocumentValueManager valueManager, final ValueEntryElement element) {
		return getDisplayValue(valueManager, element);
	}

	@Override
	public boolean setCalculationValue(final FormattedNumber calculationValue) {
		// Equal values, including both being null, report no change and leave the entry as it is.
		if (Util.equals(value, calculationValue)) {
			return false;
		}
		// Any FormattedNumber that is not a PercentageNumber, and null, clears the value. This
		// still reports a change.
		value = (calculationValue instanceof PercentageNumber) ? (PercentageNumber) calculationValue : null;
		return true;
	}

	@Nullable
	public PercentageNumber getPercentageValue() {
		return value;
	}

	@Override
	public Integer getDecimals() {
		return decimals;
	}

	@Override
	public boolean combine(final InstanceDocumentValueManager instanceDocValueManager, final TaxonomyDependencyCache taxonomyCache1,
			final FieldKey targetFieldKey, final TaxonomyDependencyCache taxonomyCache2, final InstanceDocumentValueEntry sourceEntry, FieldKey referenceFieldKey, final AggregationType aggregation) {

		// Each child of a multi-dimensional source is folded in turn. The first child that returns
		// false stops the loop, and the children folded before it stay applied.
		if (sourceEntry instanceof MultiDimensionalValueEntry) {
			for (InstanceDocumentValueEntry multiSourceValueEntry : ((MultiDimensionalValueEntry) sourceEntry).getAllValueEntries()) {
				if (!combine(instanceDocValueManager, taxonomyCache1, targetFieldKey, taxonomyCache2, multiSourceValueEntry, referenceFieldKey, aggregation)) {
					return false;
				}
			}
		} else {
			// decimals1 is the target precision. The source's long value is converted from
			// decimals2 to decimals1 before it is added or subtracted.
			final int decimals1 = InstanceDocumentEditorUtil.getDecimals(instanceDocValueManager, this);
			// A missing target value starts the sum at 0.
			long targetValue = (value != null) ? value.longValue() : 0;
			final int decimals2 = InstanceDocumentEditorUtil.getDecimals(instanceDocValueManager, sourceEntry);
			// The source value is read with the target field's element, not with
			// referenceFieldKey.
			final Object sourceNumber = sourceEntry.getCalculationValue(instanceDocValueManager, targetFieldKey.getValueEntryElement(instanceDocValueManager.getTaxonomyCache()));
			// A source calculation value that is not a FormattedNumber contributes 0.
			final long sourceValue = sourceNumber instanceof FormattedNumber ? ((FormattedNumber) sourceNumber).longValue() : 0;

			// Any aggregation other than PLUS or MINUS adds nothing, but the value is still
			// rebuilt below. A null target therefore becomes 0 with decimals1.
			if (aggregation == AggregationType.PLUS) {
				targetValue += MathUtil.convert(sourceValue, decimals2, decimals1);
			} else if (aggregation == AggregationType.MINUS) {
				targetValue -= MathUtil.convert(sourceValue, decimals2, decimals1);
			}

			value = new PercentageNumber(targetValue, decimals1, false, false);
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PercentageValueEntry that = (PercentageValueEntry) o;

		// Equality needs both decimals and value to match, and hashCode combines the same two
		// fields.
		if (decimals != null ? !decimals.equals(that.decimals) : that.decimals != null) return false;
		if (value != null ? !value.equals(that.value) : that.value != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = value != null ? value.hashCode() : 0;
		result = 31 * result + (decimals != null ? decimals : 0);
		return result;
	}

}
