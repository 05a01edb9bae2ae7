package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;
import com.calnolio.lisa.util.FormattedNumber;

import java.io.Serializable;

import ln.base_data.text.Name;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a value entry that is bound to be used in a detail outline
 */
public interface InstanceDocumentEditorDetailOutlineEntry<T extends FormattedNumber, K extends InstanceDocumentEditorDetailOutlineEntry> extends Serializable, InstanceDocumentEntry<T, FormattedNumber, FormattedNumber> {

    @Override
    default boolean isEmpty() {
        // Zero counts as empty, the same as having no value at all.
        return getCalculationValue() == null || getCalculationValue().longValue() == 0;
    }

    /**
     * Returns a string representation of the entry or a custom string representation
     *
     * @param manager the owning instance document valueManager that contains this entry
     * @param element the taxonomy valueEntryElement for this entry
     */
    @Override
    default String getStringCalculationValue(InstanceDocumentValueManager manager, ValueEntryElement element) {
        // getDisplayValue is only reached when a calculation value exists. An implementation that
        // returns null for a non-null value would throw here.
        return getCalculationValue() != null ? getDisplayValue(manager,element).toString():"";
    }

    /**
     * Gets a formmated number thad displays the remarks and terminology of this entry
     *
     * @param manager           the manager that contais this valueEntryElement
     * @param valueEntryElement the valueEntryElement of this value entry
     * @return the formattedDisplayValue
     */
    @Override
    @Nullable
    T getDisplayValue(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement);

    /**
     * Sets a new calculation value by taking the value entry element in account
     *
     * @param displayValue      the new display value
     * @param valueEntryElement the valueEntryElement of this value entry
     * @return true if the calculationValue has changed
     */
    @Override
    boolean setDisplayValue(T displayValue, ValueEntryElement valueEntryElement);

    /**
     * Returns the debit/credit representation of the calculation value
     *
     * @param manager           the manager that contains this valueEntryElement
     * @param valueEntryElement the valueEntryElement of this value entry
     * @return the debit/credit representation
     */
    @Override
    String getDebitCredit(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement);

    /**
     * Sets a new calculation value from a debit/credit string; not supported by default.
     *
     * @param newValue          the value to set
     * @param manager           the manager that contains this valueEntryElement
     * @param element           the valueEntryElement of this value entry
     * @return true if the calculationValue has changed
     */
    @Override
    default boolean setDebitCredit(String newValue, InstanceDocumentValueManager manager, ValueEntryElement element) {
        // By default debit/credit input is ignored and reported as no change. Entries that support
        // it override this method.
        return false;
    }

    /**
     * Getter for a calculationValue that always returns the raw FormattedNumber value of this entry
     *
     * @param valueEntryElement the valueEntryElement of this value entry
     * @return the rawvalue of this entry
     */
    @Override
    @Nullable
    default T getCalculationValue(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement) {
        // Manager and element are ignored; the raw value is the calculation value in every
        // context.
        return getCalculationValue();
    }


    /**
     * Getter for a calculationValue that always returns the raw FormattedNumber value of this entry.
     *
     * @return the rawvalue of this entry
     */
    @Nullable
    T getCalculationValue();

    /**
     * Sets a new calculationValue
     *
     * @param formattedNumber the new calculation value
     * @return whether value has changed
     */
    @Override
    boolean setCalculationValue(T formattedNumber);

    /**
     * Holds the key of the field this entry was copied from, or null when it was created directly.
     */
    FieldKey getOriginalKey();

    default String getText() { return null; }

    default InstanceDocumentCurrency getTransactionCurrency() {
        return null;
    }

    default boolean setTransactionCurrency(InstanceDocumentCurrency transactionCurrency) {
        // Entries without transaction currency support reject writes with an exception instead of
        // ignoring them. Callers must check for support before calling.
        throw new IllegalArgumentException("snh - entry has no transaction currency support");
    }

    default void setText(String text) {
        throw new IllegalArgumentException("snh - entry has no text support");
    }

    /**
     * Without transaction currency support, reads give a fresh zero amount while writes throw.
     */
    default FormattedNumber getTransactionCurrencyCalculationValue() { return new FormattedNumber(0L,0,false); }
    default FormattedNumber getTransactionCurrencyDisplayValue(ValueEntryElement valueEntryElement) { return new FormattedNumber(0L,0,false); }
    default String getTransactionCurrencyDebitCredit(ValueEntryElement valueEntryElement) {
        throw new IllegalArgumentException("snh - entry has no transaction currency value support");
    }

    default void setTransactionCurrencyDebitCredit(String s, ValueEntryElement valueEntryElement) {
        throw new IllegalArgumentException("snh - entry has no transaction currency value support");
    }

    default void setTransactionCurrencyDisplayValue(FormattedNumber formattedNumber, ValueEntryElement valueEntryElement) {
        throw new IllegalArgumentException("snh - entry has no transaction currency value support");
    }

    default void setTransactionCurrencyCalculationValue(FormattedNumber formattedNumber) {
        throw new IllegalArgumentException("snh - entry has no transaction currency value support");
    }

    default String getAccountCode() {
        return null;
    }

    default void setAccountCode(String accountCode) {
        throw new IllegalArgumentException("snh - entry has no accountcode support");
    }

    default String getAccountName() {
        return null;
    }

    default void setAccountName(String accountName) {
        throw new IllegalArgumentException("snh - entry has no accountName support");
    }

    default String getShareholderID() {
        return null;
    }

    default void setShareholderID(String shareholderID) {
        throw new IllegalArgumentException("snh - entry has no shareholderID support");
    }

    default Name getReconciliationID() {
        return null;
    }

    default void setReconciliationID(Name reconciliationID) {
        throw new IllegalArgumentException("snh - entry has no reconciliation id support");
    }

    default Date getDate() {
        // Date.NIL rather than null marks an entry without a date.
        return Date.NIL;
    }

    default void setDate(@NotNull Date date) {
        throw new IllegalArgumentException("snh - entry has no date support");
    }

    default AggregationType getAggregationType() {
        // NONE is the default; account entries override it and start as PLUS.
        return AggregationType.NONE;
    }

    /**
     * Implementations decide which column is the master column, for example the account code in
     * account entries.
     */
    boolean isMasterColumnEmpty();

}
