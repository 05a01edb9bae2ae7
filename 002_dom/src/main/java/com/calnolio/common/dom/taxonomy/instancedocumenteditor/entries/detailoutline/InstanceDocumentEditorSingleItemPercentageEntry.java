/*
 * Represents a detail line pairing free text with an optional percentage value and an aggregation
 * type. It follows the same structure as the monetary single-item entry. The difference is that
 * the stored value is shown without any node-based conversion and no debit/credit side is
 * reported. A zero percentage passed to the constructor is stored as null. setAggregationType
 * combines a new type with the existing one rather than replacing it.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.util.PercentageNumber;

import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public class InstanceDocumentEditorSingleItemPercentageEntry implements
		InstanceDocumentEditorDetailOutlineEntry<PercentageNumber, InstanceDocumentEditorSingleItemPercentageEntry> {

	private static final long serialVersionUID = 83058718297661890L;

	/**
	 * Null when the entry was built from text alone rather than copied under a key.
	 */
	@Nullable
	private FieldKey originalKey;

	private String text;
	@Nullable
	private PercentageNumber calculationValue;
	private AggregationType aggregationType;

	public InstanceDocumentEditorSingleItemPercentageEntry(FieldKey originalKey, InstanceDocumentEditorSingleItemPercentageEntry entry) {
		// Delegates to the main constructor, so a zero value in the source is normalised to null
		// in the copy as well.
		this(originalKey, entry.text, entry.calculationValue, entry.aggregationType);
	}

	public InstanceDocumentEditorSingleItemPercentageEntry(String text) {
		this(text, null);
	}

	public InstanceDocumentEditorSingleItemPercentageEntry(String text, @Nullable PercentageNumber calculationValue) {
		this(text, calculationValue, AggregationType.PLUS);
	}

	public InstanceDocumentEditorSingleItemPercentageEntry(String text, @Nullable PercentageNumber calculationValue, AggregationType aggregationType) {
		this(null, text, calculationValue, aggregationType);
	}

	public InstanceDocumentEditorSingleItemPercentageEntry(@Nullable FieldKey originalKey, String text, @Nullable PercentageNumber calculationValue, AggregationType aggregationType) {
		this.originalKey = originalKey;
		this.text = text;
		// Zero and null percentages are stored alike as null, so equals treats an entry with 0 the
		// same as one with no value.
		this.calculationValue = calculationValue == null || calculationValue.longValue() == 0 ? null : calculationValue;
		this.aggregationType = aggregationType;
	}

	@Override
	public FieldKey getOriginalKey() {
		return originalKey;
	}

	@Override
	public boolean isMasterColumnEmpty() {
		// The text is the master column; null or "" both mean empty.
		return getText() == null || getText().isEmpty();
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	@Nullable
	public PercentageNumber getDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement node) {
		// Returns the stored value unchanged; unlike the monetary entry, neither the value manager
		// nor the node affects it.
		return getCalculationValue();
	}

	@Override
	@Nullable
	public PercentageNumber getCalculationValue() {
		return calculationValue;
	}

	@Override
	public boolean setDisplayValue(@Nullable PercentageNumber displayValue, ValueEntryElement node) {
		//todo: are we sure that the display value equals the calculation value? maybe we have to convert it back
		setCalculationValue(displayValue);
		// Reports true on every call, even when setCalculationValue found the value unchanged and
		// returned false.
		return true;
	}

	@Override
	public String getDebitCredit(InstanceDocumentValueManager valueManager, ValueEntryElement node) {
		// This entry type always reports null as its debit/credit side, whatever the node.
		return null;
	}

	@Override
	public boolean setCalculationValue(@Nullable PercentageNumber calculationValue) {
		// Reports true only when the new value differs according to Util.equals, including a
		// change to or from null.
		if (!Util.equals(this.calculationValue, calculationValue)) {
			this.calculationValue = calculationValue;
			return true;
		}
		return false;
	}

	@Override
	public AggregationType getAggregationType() {
		return aggregationType;
	}

	public void setAggregationType(AggregationType aggregationType) {
		if (this.aggregationType != null) {
			// An existing type is combined with the new one through
			// InstanceDocumentEditorUtil.concatenate, so a second call does not simply overwrite
			// the first.
			this.aggregationType = InstanceDocumentEditorUtil.concatenate(this.aggregationType, aggregationType);
		} else {
			this.aggregationType = aggregationType;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		InstanceDocumentEditorSingleItemPercentageEntry that = (InstanceDocumentEditorSingleItemPercentageEntry) o;

		// The original key is not compared, so two entries with equal text, value and type are
		// equal even when their keys differ.
		if (aggregationType != that.aggregationType) return false;
		if (text != null ? !text.equals(that.text) : that.text != null) return false;
		return !(calculationValue != null ? !calculationValue.equals(that.calculationValue) : that.calculationValue != null);

	}

	@Override
	public int hashCode() {
		// Null text, value or type each contribute 0, matching the null-tolerant comparisons in
		// equals.
		int result = text != null ? text.hashCode() : 0;
		result = 31 * result + (calculationValue != null ? calculationValue.hashCode() : 0);
		result = 31 * result + (aggregationType != null ? aggregationType.hashCode() : 0);
		return result;
	}
}
