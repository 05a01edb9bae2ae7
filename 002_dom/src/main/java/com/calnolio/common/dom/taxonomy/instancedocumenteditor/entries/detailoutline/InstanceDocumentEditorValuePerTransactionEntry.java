/*
 * Holds one row of a per-transaction-currency outline: an optional transaction currency, an amount
 * in it, and the matching amount in the document's local currency, which is the row's calculation
 * value. Every setter for either amount turns a zero into null, so an empty amount and a zero
 * amount look the same to comparisons and sums. The display and debit/credit accessors for each
 * amount convert to and from the stored value through the inherited conversion helpers. Rows with
 * an equal transaction currency are combined by merge, which adds both amounts and then copies the
 * transaction amount into the local amount when the two currencies have the same ID.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.MathUtil;

import java.util.Objects;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of a value-per-transaction-currency outline: an amount in a transaction currency and the
 * same amount in the local currency of the instance document. The calculation value of the row is
 * the local currency value.
 *
 * @param <T> the concrete row type
 */
public class InstanceDocumentEditorValuePerTransactionEntry<T extends InstanceDocumentEditorValuePerTransactionEntry>
		implements InstanceDocumentEditorDebitCreditEntry<T> {

	private static final long serialVersionUID = 5049614713937702641L;

	@NotNull
	private InstanceDocumentCurrency localCurrency;
	@Nullable
	private InstanceDocumentCurrency transactionCurrency;
	/** Zero is stored as null, like in the other detail entries. */
	@Nullable
	private FormattedNumber localCurrencyCalculationValue;
	@Nullable
	private FormattedNumber transactionCurrencyCalculationValue;
	private AggregationType aggregationType = AggregationType.PLUS;
	/** The key of the row this one was copied from, null for rows entered directly. */
	@Nullable
	private FieldKey originalKey;

	/**
	 * Starts with no transaction currency, no amounts and PLUS aggregation.
	 */
	public InstanceDocumentEditorValuePerTransactionEntry(@NotNull InstanceDocumentCurrency localCurrency) {
		this(localCurrency, null, null, null, AggregationType.PLUS);
	}

	public InstanceDocumentEditorValuePerTransactionEntry(@NotNull InstanceDocumentCurrency localCurrency,
			@Nullable InstanceDocumentCurrency transactionCurrency, @Nullable FormattedNumber localCurrencyCalculationValue,
			@Nullable FormattedNumber transactionCurrencyCalculationValue, AggregationType aggregationType) {
		this.localCurrency = localCurrency;
		this.transactionCurrency = transactionCurrency;
		// Both amounts go through their setters so that a zero passed in is stored as null, as
		// elsewhere in the class.
		setCalculationValue(localCurrencyCalculationValue);
		setTransactionCurrencyCalculationValue(transactionCurrencyCalculationValue);
		this.aggregationType = aggregationType;
	}

	/**
	 * Copies the values of the given row and remembers where they came from.
	 */
	public InstanceDocumentEditorValuePerTransactionEntry(@Nullable FieldKey originalKey, InstanceDocumentEditorValuePerTransactionEntry<?> copy) {
		// Runs the copied row's values through the full constructor, so the copy gets the same
		// zero-to-null rule; originalKey must be set afterwards because the delegated constructor
		// leaves it null.
		this(copy.localCurrency, copy.transactionCurrency, copy.localCurrencyCalculationValue,
			copy.transactionCurrencyCalculationValue, copy.aggregationType);
		this.originalKey = originalKey;
	}

	@Override
	@Nullable
	public FieldKey getOriginalKey() {
		return originalKey;
	}

	@NotNull
	public InstanceDocumentCurrency getLocalCurrency() {
		return localCurrency;
	}

	public void setLocalCurrency(@NotNull InstanceDocumentCurrency localCurrency) {
		this.localCurrency = localCurrency;
	}

	@Override
	@Nullable
	public InstanceDocumentCurrency getTransactionCurrency() {
		return transactionCurrency;
	}

	@Override
	public boolean setTransactionCurrency(@Nullable InstanceDocumentCurrency transactionCurrency) {
		// Returns false when nothing changes, so callers can skip change handling.
		if (Util.equals(this.transactionCurrency, transactionCurrency)) {
			return false;
		}
		this.transactionCurrency = transactionCurrency;
		return true;
	}

	@Nullable
	public FormattedNumber getLocalCurrencyCalculationValue() {
		return localCurrencyCalculationValue;
	}

	@Override
	@Nullable
	public FormattedNumber getCalculationValue() {
		// The local currency amount is the calculation value, so display, debit/credit and totals
		// of the row all work on it.
		return localCurrencyCalculationValue;
	}

	@Override
	public boolean setCalculationValue(@Nullable FormattedNumber calculationValue) {
		// A value whose long value is 0 is stored as null, so setting 0 on a row that already
		// holds null counts as no change and returns false.
		FormattedNumber value = calculationValue == null || calculationValue.longValue() == 0 ? null : calculationValue;
		if (Util.equals(localCurrencyCalculationValue, value)) {
			return false;
		}
		localCurrencyCalculationValue = value;
		return true;
	}

	@Override
	@Nullable
	public FormattedNumber getDisplayValue(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement) {
		// The manager is not used; the display value comes only from the stored local amount and
		// the element.
		return convertInternalToDisplayValue(getCalculationValue(), valueEntryElement);
	}

	@Override
	public boolean setDisplayValue(@Nullable FormattedNumber displayValue, ValueEntryElement valueEntryElement) {
		// The current value is passed in as well, so the conversion can work from it; the result
		// then goes through the zero-to-null rule and the method reports whether it changed.
		return setCalculationValue(convertDisplayToInternalValue(displayValue, getCalculationValue(), valueEntryElement));
	}

	@Override
	public String getDebitCredit(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement) {
		return calculateDebitCredit(getCalculationValue(), valueEntryElement);
	}

	@Override
	public boolean setDebitCredit(String debitCredit, InstanceDocumentValueManager manager, ValueEntryElement element) {
		FormattedNumber calculationValue = getCalculationValue();
		// Only a different result is written, so switching to the side the value already shows
		// returns false without touching the row.
		FormattedNumber newValue = calculateDebitCreditChangedValue(debitCredit, calculationValue, element);
		if (!Util.equals(newValue, calculationValue)) {
			return setCalculationValue(newValue);
		}
		return false;
	}

	@Override
	@NotNull
	public FormattedNumber getTransactionCurrencyCalculationValue() {
		if (transactionCurrencyCalculationValue != null) {
			return transactionCurrencyCalculationValue;
		}
		// Never returns null: a missing amount comes back as zero with the decimal digits of the
		// transaction currency, or 0 digits when no currency is set.
		return new FormattedNumber(0L, transactionCurrency != null ? transactionCurrency.getDecimalDigits() : 0, false);
	}

	@Override
	public void setTransactionCurrencyCalculationValue(@Nullable FormattedNumber value) {
		// Same zero-to-null rule as the local amount, but nothing reports whether the value
		// changed.
		transactionCurrencyCalculationValue = value == null || value.longValue() == 0 ? null : value;
	}

	@Override
	public FormattedNumber getTransactionCurrencyDisplayValue(ValueEntryElement valueEntryElement) {
		return convertInternalToDisplayValue(getTransactionCurrencyCalculationValue(), valueEntryElement);
	}

	@Override
	public void setTransactionCurrencyDisplayValue(FormattedNumber displayValue, ValueEntryElement valueEntryElement) {
		// Passes the stored field, which may be null, as the previous value, not the zero that the
		// getter would build.
		setTransactionCurrencyCalculationValue(convertDisplayToInternalValue(displayValue, transactionCurrencyCalculationValue, valueEntryElement));
	}

	@Override
	public String getTransactionCurrencyDebitCredit(ValueEntryElement valueEntryElement) {
		return calculateDebitCredit(getTransactionCurrencyCalculationValue(), valueEntryElement);
	}

	@Override
	public void setTransactionCurrencyDebitCredit(String debitCredit, ValueEntryElement valueEntryElement) {
		// Works from the getter, so a missing amount is treated as zero with the currency's
		// decimal digits.
		setTransactionCurrencyCalculationValue(calculateDebitCreditChangedValue(debitCredit, getTransactionCurrencyCalculationValue(), valueEntryElement));
	}

	@Override
	public AggregationType getAggregationType() {
		return aggregationType;
	}

	public void setAggregationType(AggregationType aggregationType) {
		this.aggregationType = aggregationType;
	}

	@Override
	public boolean isMasterColumnEmpty() {
		// The transaction currency is the master column, so a row without one counts as empty
		// whatever amounts it holds.
		return transactionCurrency == null;
	}

	/**
	 * When the transaction currency is the local currency, both values are the same amount, so the
	 * local value is taken over from the transaction value.
	 */
	public void syncLocalCurrencyValue() {
		// Compares the currency IDs, not the currency objects. The raw field is passed on, so a
		// missing transaction amount clears the local amount too.
		if (transactionCurrency != null && Util.equals(transactionCurrency.getCurrencyID(), localCurrency.getCurrencyID())) {
			setCalculationValue(transactionCurrencyCalculationValue);
		}
	}

	/**
	 * Adds the values of the other row, or subtracts them for MINUS; other aggregation types add
	 * nothing. The result keeps the larger number of decimals.
	 */
	public void addValues(InstanceDocumentEditorValuePerTransactionEntry<?> other, AggregationType aggregationType) {
		// Both amounts are combined with the same aggregation type; the results are written
		// straight to the fields, and add already returns null for a zero sum.
		localCurrencyCalculationValue = add(localCurrencyCalculationValue, other.localCurrencyCalculationValue, aggregationType);
		transactionCurrencyCalculationValue = add(transactionCurrencyCalculationValue, other.transactionCurrencyCalculationValue, aggregationType);
	}

	/**
	 * Rows are merged when they are booked in the same transaction currency.
	 */
	public boolean isMatchingForMerge(InstanceDocumentEditorValuePerTransactionEntry other) {
		return Util.equals(transactionCurrency, other.transactionCurrency);
	}

	public void merge(InstanceDocumentEditorValuePerTransactionEntry otherEntry) {
		if (transactionCurrency == null && otherEntry.transactionCurrency != null) {
			// A row without a currency takes over the other's currency, but one it already has is
			// kept.
			transactionCurrency = otherEntry.transactionCurrency;
		}
		addValues(otherEntry, AggregationType.PLUS);
		// Sync runs after the sum, so when the merged currency is the local one, the summed
		// transaction amount replaces the summed local amount.
		syncLocalCurrencyValue();
	}

	@Nullable
	private static FormattedNumber add(@Nullable FormattedNumber value, @Nullable FormattedNumber other, AggregationType aggregationType) {
		// A missing summand or an aggregation type other than PLUS or MINUS leaves the value as it
		// is.
		if (other == null || (aggregationType != AggregationType.PLUS && aggregationType != AggregationType.MINUS)) {
			return value;
		}
		if (value == null) {
			// With no value yet, the result is the summand itself or its negated clone, e.g. null
			// minus 300 gives -300 with the summand's decimals.
			return aggregationType == AggregationType.MINUS ? other.createClone(-other.longValue()) : other;
		}
		// Both numbers are brought to the larger decimal count before the sum, e.g. 15 with one
		// decimal and 225 with two are both converted to two decimals.
		int decimals = Math.max(value.getDecimals(), other.getDecimals());
		long sum = MathUtil.convert(value.longValue(), value.getDecimals(), decimals);
		long summand = MathUtil.convert(other.longValue(), other.getDecimals(), decimals);
		sum = aggregationType == AggregationType.MINUS ? sum - summand : sum + summand;
		// A sum of 0 becomes null, which keeps the zero-as-null rule for the fields that addValues
		// writes directly.
		return sum == 0 ? null : new FormattedNumber(sum, decimals, false);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof InstanceDocumentEditorValuePerTransactionEntry)) {
			return false;
		}
		InstanceDocumentEditorValuePerTransactionEntry<?> that = (InstanceDocumentEditorValuePerTransactionEntry<?>) o;
		// Compares the two currencies and the two amounts only; the aggregation type and the
		// original key do not take part.
		return Objects.equals(localCurrency, that.localCurrency) && Objects.equals(transactionCurrency, that.transactionCurrency)
			&& Objects.equals(localCurrencyCalculationValue, that.localCurrencyCalculationValue)
			&& Objects.equals(transactionCurrencyCalculationValue, that.transactionCurrencyCalculationValue);
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal rows hash alike.
		return Objects.hash(localCurrency, transactionCurrency, localCurrencyCalculationValue, transactionCurrencyCalculationValue);
	}
}
