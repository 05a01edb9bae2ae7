/*
 * Holds one document line of a per-account, per-transaction entry, adding a reconciliation ID,
 * free text and a date to the inherited account, currency and value data. isMatchingForMerge and
 * merge work as a pair: two entries match when their reconciliation IDs are equal and the
 * superclass also matches them. Merging then fills this entry's missing currency, date and text
 * from the other entry and adds the other entry's values. equals and hashCode extend the
 * superclass versions with the three extra fields.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.text.Name;
import ln.base_data.time.point.Date;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see InstanceDocumentEditorValuePerAccountPerTransactionEntry
 */
public class InstanceDocumentEditorSingleDocumentEntry extends InstanceDocumentEditorValuePerAccountPerTransactionEntry {

	private static final long serialVersionUID = -8758400646840156004L;

	/**
	 * Master column of this entry: merging keys on it, and a null or NIL value makes
	 * isMasterColumnEmpty report true.
	 */
	private Name reconciliationID;
	private String text;
	/**
	 * Starts as Date.NIL rather than null, so merge can treat NIL as "no date" and equals and
	 * hashCode can call date methods without a null check.
	 */
	private Date date = Date.NIL;

	public InstanceDocumentEditorSingleDocumentEntry(InstanceDocumentCurrency transactionCurrency,
													 @NotNull Name reconciliationID) {
		// The cast picks the superclass overload that takes a String, because a bare null would be
		// ambiguous with the AccountChildKey overload used by the next constructor.
		super(transactionCurrency, (String) null);
		this.reconciliationID = reconciliationID;
	}

	public InstanceDocumentEditorSingleDocumentEntry(InstanceDocumentCurrency transactionCurrency,
													 @NotNull Name reconciliationID, AccountChildKey accountChildKey) {
		super(transactionCurrency, accountChildKey);
		this.reconciliationID = reconciliationID;
	}

	public InstanceDocumentEditorSingleDocumentEntry(@NotNull Name reconciliationID, String accountCode, String accountName,
													 InstanceDocumentCurrency transactionCurrency, InstanceDocumentCurrency functionalCurrency, FormattedNumber transactionCurrencyValue,
													 FormattedNumber functionalCurrencyValue, @NotNull Date date, String text, AggregationType aggregationType) {
		super(accountCode, accountName, transactionCurrency, functionalCurrency, transactionCurrencyValue, functionalCurrencyValue, aggregationType);
		this.date = date;
		this.reconciliationID = reconciliationID;
		this.text = text;
	}

	/**
	 * Copies the entry under a different original key; the reconciliation ID, date and text
	 * references are shared with the source entry, not cloned.
	 */
	public InstanceDocumentEditorSingleDocumentEntry(FieldKey originalKey, InstanceDocumentEditorSingleDocumentEntry entry) {
		super(originalKey, entry);
		this.reconciliationID = entry.reconciliationID;
		this.date = entry.date;
		this.text = entry.text;
	}

	@Override
	@NotNull
	public Name getReconciliationID() {
		return reconciliationID;
	}

	@Override
	public String getDebitCredit(InstanceDocumentValueManager valueManager, ValueEntryElement node) {
		// The side is derived only from the current calculation value and the node; the value
		// manager is not consulted.
		return calculateDebitCredit(getCalculationValue(), node);
	}

	@Override
	public void setReconciliationID(@NotNull Name reconciliationID) {
		this.reconciliationID = reconciliationID;
	}

	@Override
	@Nullable
	public String getText() {
		return text;
	}

	@Override
	public void setText(@Nullable String text) {
		this.text = text;
	}

	@Override
	@NotNull
	public Date getDate() {
		return date;
	}

	@Override
	public void setDate(@NotNull Date date) {
		this.date = date;
	}

	@Override
	public boolean isMasterColumnEmpty() {
		// A reconciliation ID that is null or NIL both count as an empty master column.
		return getReconciliationID() == null || getReconciliationID().isNIL();
	}

	@Override
	public boolean isMatchingForMerge(InstanceDocumentEditorValuePerTransactionEntry o) {
		// Entries of another detail type cannot be compared at all, so this throws instead of
		// returning false.
		if (!(o instanceof InstanceDocumentEditorSingleDocumentEntry))
			throw new IllegalStateException("snh: Tried to merge value entries of different detail types.");
		InstanceDocumentEditorSingleDocumentEntry oEntry = (InstanceDocumentEditorSingleDocumentEntry) o;
		// Both conditions must hold: entries with the same reconciliation ID still fail to match
		// if the superclass comparison fails.
		return Util.equals(reconciliationID, oEntry.reconciliationID) && super.isMatchingForMerge(o);
	}

	@Override
	public void merge(InstanceDocumentEditorValuePerTransactionEntry otherEntry) {
		if (!(otherEntry instanceof InstanceDocumentEditorSingleDocumentEntry))
			throw new IllegalStateException("snh: Tried to merge value entries of different detail types.");
		// Only the type is checked here; callers are expected to have confirmed the match with
		// isMatchingForMerge first.
		InstanceDocumentEditorSingleDocumentEntry otherDocumentEntry = (InstanceDocumentEditorSingleDocumentEntry) otherEntry;

		// Integrate available information
		if (getTransactionCurrency() == null && otherDocumentEntry.getTransactionCurrency() != null)
			setTransactionCurrency(otherDocumentEntry.getTransactionCurrency());
		// This entry's own values win and the other entry only fills gaps; a NIL date counts as
		// missing, just as a null currency or text does.
		if (getDate().isNIL() && !otherDocumentEntry.getDate().isNIL())
			setDate(otherDocumentEntry.getDate());
		if (getText() == null && otherDocumentEntry.getText() != null)
			setText(otherDocumentEntry.getText());
		// The other entry's values are always added with PLUS, whatever aggregation type either
		// entry carries.
		addValues(otherDocumentEntry, AggregationType.PLUS);
		// Runs after the values change, so the local currency value is synchronised with the new
		// sums rather than the old ones.
		syncLocalCurrencyValue();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Exact class comparison means an instance of a subclass never equals an instance of this
		// class.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		InstanceDocumentEditorSingleDocumentEntry that = (InstanceDocumentEditorSingleDocumentEntry) o;
		// No null guard is needed because the date starts as NIL and the constructors and setter
		// take a @NotNull date.
		if (!date.equals(that.date)) return false;
		if (reconciliationID != null ? !reconciliationID.equals(that.reconciliationID) : that.reconciliationID != null)
			return false;
		return !(text != null ? !text.equals(that.text) : that.text != null);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Mixes in the same three fields that equals compares, so equal entries get equal hash
		// codes.
		result = 31 * result + (reconciliationID != null ? reconciliationID.hashCode() : 0);
		result = 31 * result + (text != null ? text.hashCode() : 0);
		result = 31 * result + date.hashCode();
		return result;
	}
}
