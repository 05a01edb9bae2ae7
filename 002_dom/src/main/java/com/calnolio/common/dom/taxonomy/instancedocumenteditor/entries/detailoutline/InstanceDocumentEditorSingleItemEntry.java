/*
 * Represents a detail line made of free text, an optional monetary calculation value and an
 * aggregation type, with no account attached. Values typed by the user pass through
 * setDisplayValue, which converts them into the internal calculation value. getDisplayValue
 * converts the internal value back for display. The debit/credit side is read from that
 * calculation value and written back into it. setAggregationType combines a new type with the one
 * already stored instead of replacing it.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Objects;

import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public class InstanceDocumentEditorSingleItemEntry implements InstanceDocumentEditorDebitCreditEntry<InstanceDocumentEditorSingleItemEntry> {

	private static final long serialVersionUID = -6857998902928142587L;

	/**
	 * Null for entries built through the text-based constructors, which pass no key.
	 */
	@Nullable
	private FieldKey originalKey;

	private String text;
	private FormattedNumber calculationValue;
	private AggregationType aggregationType;

	public InstanceDocumentEditorSingleItemEntry(String text) {
		this(text, null);
	}

	public InstanceDocumentEditorSingleItemEntry(String text, @Nullable FormattedNumber calculationValue) {
		this(text, calculationValue, AggregationType.PLUS);
	}

	public InstanceDocumentEditorSingleItemEntry(String text, @Nullable FormattedNumber calculationValue, AggregationType aggregationType) {
		this(null, text, calculationValue, aggregationType);
	}

	public InstanceDocumentEditorSingleItemEntry(FieldKey originalKey, String text, @Nullable FormattedNumber calculationValue, AggregationType aggregationType) {
		this.originalKey = originalKey;
		this.text = text;
		// A value of 0 is stored as null, so an entry built with a zero amount equals one built
		// with no amount.
		this.calculationValue = calculationValue == null || calculationValue.longValue() == 0 ? null : calculationValue;
		this.aggregationType = aggregationType;
	}

	public InstanceDocumentEditorSingleItemEntry(FieldKey originalKey, InstanceDocumentEditorSingleItemEntry entry) {
		// Goes through the main constructor, so the copied value is normalised again and only the
		// key differs from the source.
		this(originalKey, entry.text, entry.calculationValue, entry.aggregationType);
	}

	@Override
	public FieldKey getOriginalKey() {
		return originalKey;
	}

	@Override
	public boolean isMasterColumnEmpty() {
		// The text is the master column, so both null and "" count as empty.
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
	public FormattedNumber getDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement node) {
		// The stored internal value is converted for display according to the node.
		return convertInternalToDisplayValue(calculationValue, node);
	}

	@Override
	public boolean setDisplayValue(@Nullable FormattedNumber value, ValueEntryElement node) {
		// The current internal value is passed along with the new display value, so the conversion
		// can use it; the return value reports whether the stored value actually changed.
		FormattedNumber newCalculationValue = convertDisplayToInternalValue(
				value, getCalculationValue(), node);
		return setCalculationValue(newCalculationValue);
	}

	@Override
	public boolean setCalculationValue(@Nullable FormattedNumber calculationValue) {
		// Reports true only when the new value differs according to Util.equals; setting the same
		// value twice returns false the second time.
		if (!Util.equals(this.calculationValue, calculationValue)) {
			this.calculationValue = calculationValue;
			return true;
		}
		return false;
	}

	@Override
	@Nullable
	public FormattedNumber getCalculationValue() {
		return calculationValue;
	}

	@Override
	public String getDebitCredit(InstanceDocumentValueManager valueManager, ValueEntryElement node) {
		return calculateDebitCredit(calculationValue, node);
	}

	@Override
	public boolean setDebitCredit(String debitCredit, InstanceDocumentValueManager valueManager, ValueEntryElement node) {
		// Replaces the value with the one calculateDebitCreditChangedValue derives for the chosen
		// side, and reports true without checking whether anything changed.
		calculationValue = calculateDebitCreditChangedValue(debitCredit, calculationValue, node);
		return true;
	}

	@Override
	public AggregationType getAggregationType() {
		return aggregationType;
	}

	/**
	 * Once a type is set, a new one is combined through InstanceDocumentEditorUtil.concatenate
	 * rather than overwriting it; only a null type is assigned directly.
	 */
	public void setAggregationType(AggregationType aggregationType) {
		if (this.aggregationType != null) {
			this.aggregationType = InstanceDocumentEditorUtil.concatenate(this.aggregationType, aggregationType);
		} else {
			this.aggregationType = aggregationType;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		InstanceDocumentEditorSingleItemEntry that = (InstanceDocumentEditorSingleItemEntry) o;
		// The original key is left out, so copies of an entry made under different keys still
		// compare equal.
		return Objects.equals(text, that.text) &&
				Objects.equals(calculationValue, that.calculationValue) &&
				aggregationType == that.aggregationType;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields compared in equals.
		return Objects.hash(text, calculationValue, aggregationType);
	}
}
