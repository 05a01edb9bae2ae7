/*
 * Represents a detail line holding one account, identified by code and name, with an optional
 * monetary value and an aggregation type. Code and name live together in an AccountChildKey. Each
 * setter replaces that key with a new one instead of changing it. Every value goes through
 * setCalculationValue, so a zero amount is always stored as null. Debit/credit is derived from
 * that value, and equality considers only the account key and the value.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class InstanceDocumentEditorValuePerAccountEntry implements InstanceDocumentEditorAccountEntry<InstanceDocumentEditorValuePerAccountEntry> {

	private static final long serialVersionUID = 2167959173580752294L;
	/**
	 * Replaced as a whole by setAccountCode and setAccountName, so a key obtained earlier from
	 * getAccountChildKey keeps the old code and name.
	 */
	private AccountChildKey accountChildKey;
	private FieldKey originalKey;
	private FormattedNumber calculationValue;
	//Default aggregation type
	private AggregationType aggregationType = AggregationType.PLUS;

	public InstanceDocumentEditorValuePerAccountEntry(String accountCode) {
		// Creates an entry with the code only: the name and value are null and the type is PLUS.
		this(accountCode, null, null, AggregationType.PLUS);
	}

	public InstanceDocumentEditorValuePerAccountEntry(AccountChildKey accountChildKey) {
		// Only the code and name are taken from the given key; the main constructor builds a fresh
		// key from them.
		this(accountChildKey.getAccountCode(), accountChildKey.getAccountName(), null, AggregationType.PLUS);
	}

	public InstanceDocumentEditorValuePerAccountEntry(String accountCode, String accountName, FormattedNumber calculationValue, AggregationType aggregationType) {
		this(null, accountCode, accountName, calculationValue, aggregationType);
	}

	public InstanceDocumentEditorValuePerAccountEntry(FieldKey originalKey, InstanceDocumentEditorValuePerAccountEntry instanceDocumentEditorValuePerAccountEntry) {
		// Reads the source's value field directly and passes it through setCalculationValue again
		// in the main constructor.
		this(originalKey,
				instanceDocumentEditorValuePerAccountEntry.getAccountCode(),
				instanceDocumentEditorValuePerAccountEntry.getAccountName(),
				instanceDocumentEditorValuePerAccountEntry.calculationValue,
				instanceDocumentEditorValuePerAccountEntry.getAggregationType());
	}


	public InstanceDocumentEditorValuePerAccountEntry(@Nullable FieldKey originalKey, String accountCode, String accountName, FormattedNumber calculationValue, AggregationType aggregationType) {
		this.accountChildKey = new AccountChildKey(accountCode, accountName);
		// Routed through the setter so that a zero value becomes null at construction time too.
		setCalculationValue(calculationValue);
		this.originalKey = originalKey;
		// Overrides the PLUS default of the field, so passing null here leaves the type null.
		this.aggregationType = aggregationType;
	}

	@Override
	public String getDebitCredit(InstanceDocumentValueManager valueManager, ValueEntryElement node) {
		return calculateDebitCredit(calculationValue, node);
	}

	@Override
	public FieldKey getOriginalKey() {
		return originalKey;
	}

	@Override
	public boolean isMasterColumnEmpty() {
		// The account code is the master column; null or "" counts as empty.
		return getAccountCode() == null || getAccountCode().isEmpty();
	}

	@Override
	public String getAccountCode() {
		return accountChildKey.getAccountCode();
	}

	@Override
	public AggregationType getAggregationType() {
		return aggregationType;
	}

	@Override
	public String getAccountName() {
		return accountChildKey.getAccountName();
	}

	@Override
	public AccountChildKey getAccountChildKey() {
		return accountChildKey;
	}

	@Override
	public FormattedNumber getCalculationValue() {
		return calculationValue;
	}

	@Override
	public boolean setCalculationValue(@Nullable FormattedNumber calculationValue) {
		// For example, an amount whose longValue is 0 is stored as null; the method reports true
		// on every call, whether or not the value changed.
		if (calculationValue == null || calculationValue.longValue() == 0) {
			calculationValue = null;
		}
		this.calculationValue = calculationValue;
		return true;
	}

	@Override
	public void setAccountCode(String accountCode) {
		// Builds a new key that keeps the current name and carries the new code.
		this.accountChildKey = new AccountChildKey(accountCode, accountChildKey.getAccountName());
	}

	@Override
	public void setAccountName(String accountName) {
		// Builds a new key that keeps the current code and carries the new name.
		this.accountChildKey = new AccountChildKey(accountChildKey.getAccountCode(), accountName);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		InstanceDocumentEditorValuePerAccountEntry that = (InstanceDocumentEditorValuePerAccountEntry) o;
		// Neither the original key nor the aggregation type is compared, so two entries for the
		// same account and amount are equal even if one is PLUS and the other is not.
		return Objects.equals(accountChildKey, that.accountChildKey) &&
				Objects.equals(calculationValue, that.calculationValue);
	}

	@Override
	public int hashCode() {
		// Hashes only the account key and value, consistent with equals.
		return Objects.hash(accountChildKey, calculationValue);
	}
}
