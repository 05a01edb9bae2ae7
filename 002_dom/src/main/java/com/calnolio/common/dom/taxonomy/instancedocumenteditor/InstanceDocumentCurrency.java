package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

/**
 * Interface for instance document editor currencies.
 */
public interface InstanceDocumentCurrency extends Serializable {

    /**
     * @return currency's unique id
     */
    UUID getCurrencyID();

    /**
     * @return currency's amount of decimal digits
     */
    int getDecimalDigits();

    /**
     * @return currency's name
     */
    Name getCurrencyName();

    /**
     * Returns the currency conversion rate used for fields of instant data type.
     *
     * @return the currency conversion rate
     */
    double getInstantCurrencyConversionRate();

    /**
     * Returns the currency conversion rate used for fields of duration data type.
     *
     * @return the currency conversion rate
     */
    double getDurationCurrencyConversionRate();

    /**
     * @return true, if the currency represents a group reporting currency
     */
    default boolean isGroupCurrency() {
        // By default a currency is not a group reporting currency.
        return false;
    }
}
