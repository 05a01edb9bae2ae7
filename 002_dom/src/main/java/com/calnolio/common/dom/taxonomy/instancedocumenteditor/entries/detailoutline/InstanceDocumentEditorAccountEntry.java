package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a value entry with account information that is bound
 * to be used in an outline
 */
public interface InstanceDocumentEditorAccountEntry<T extends InstanceDocumentEditorAccountEntry>
        extends InstanceDocumentEditorDebitCreditEntry<T> {

    /**
     * Getter for accountChildKey property
     * @return accountChildKey
     */
    AccountChildKey getAccountChildKey();

    /**
     * Getter for accountCode property
     * @return accountCode
     */
    @Override @Nullable
    String getAccountCode();

    /**
     * Setter for accountCode property
     * @param accountCode the new accountCode property
     */
    @Override
    void setAccountCode(String accountCode);

    /**
     * Getter for accountName property
     * @return accountName
     */
    @Override @Nullable
    String getAccountName();

    /**
     * Setter for accountName property
     * @param accountName the new accountName property
     */
    @Override
    void setAccountName(String accountName);

    /**
     * Getter for a displayValue for this entry
     *
     * @param manager the owning instance document valueManager that contains this entry
     * @param valueEntryElement the taxonomy valueEntryElement for this entry
     * @return the calculation turned into display Value otherwise null if no calculation is present
     */
    @Override @Nullable
    default FormattedNumber getDisplayValue(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement) {
        // The manager is not consulted; the display value depends only on the stored calculation
        // value and the element, so a null calculation value is passed on to the converter as is.
        return convertInternalToDisplayValue(getCalculationValue(), valueEntryElement);
    }

    /**
     * Getter for aggregationType property
     * @return aggregationType
     */
    @Override
    AggregationType getAggregationType();

    /**
     * Sets a new display value will turn that into calculation value.
     * @return false if displayValue didn't change the calculationValue
     */
    @Override
    default boolean setDisplayValue(@Nullable FormattedNumber displayValue, ValueEntryElement
            valueEntryElement) {
        // The current calculation value is handed to the converter so it can keep its existing
        // formatting or sign when the display value is turned back into an internal value. The
        // result is whatever setCalculationValue reports.
        return setCalculationValue(convertDisplayToInternalValue(displayValue, getCalculationValue(),
                valueEntryElement));
    }

    @Override
    default boolean setDebitCredit(String debitCredit, InstanceDocumentValueManager manager, ValueEntryElement element) {
        // The value is read once, so the comparison below checks the converted result against
        // exactly the value it was derived from.
        FormattedNumber calculationValue = getCalculationValue();
        FormattedNumber newCalc = calculateDebitCreditChangedValue(debitCredit, calculationValue, element);

        // Only a real change is written back and reported as true. An unchanged or invalid
        // debit/credit string therefore leaves the entry untouched and returns false.
        if (!Util.equals(newCalc, calculationValue)) {
            setCalculationValue(newCalc);
            return true;
        }
        return false;
    }

    @Override
    @Nullable
    FormattedNumber getCalculationValue();
}
