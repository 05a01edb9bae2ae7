/*
 * Holds, for one currency, an absolute difference amount and a percentage difference. The setters
 * turn null into zero defaults, so the getters return those defaults in place of null. The
 * absolute default is a zero built from the currency's decimal digit count. The percentage default
 * is one zero PercentageNumber shared across all instances. Both constructors are package-private.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.PercentageNumber;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CurrencyDifferenceContainer implements Serializable
{
    /**
     * Shared across all instances. It is the null fallback for setCurrencyPercentageDifference and
     * the start value set by the one-argument constructor.
     */
    private final static PercentageNumber defaultPercentage = new PercentageNumber(0L, 4, false, false);

    private final CurrencyDimensionElementNode currency;
    /**
     * Built once per instance from the currency's decimal digit count. A later change to the
     * currency's digits is not reflected in it.
     */
    private final FormattedNumber defaultDifference;

    private @NotNull FormattedNumber currencyDifference;
    private @NotNull PercentageNumber currencyPercentageDifference;

    CurrencyDifferenceContainer(CurrencyDimensionElementNode currency)
    {
        // Starts with a zero amount that has the currency's digits; this is a separate object from
        // defaultDifference.
        this(currency, new FormattedNumber(0L, currency.getDecimalDigits(), false), defaultPercentage);
    }

    CurrencyDifferenceContainer(CurrencyDimensionElementNode currency, @NotNull FormattedNumber currencyDifference, @NotNull PercentageNumber currencyPercentageDifference)
    {
        this.currency = currency;
        this.currencyDifference = currencyDifference;
        this.currencyPercentageDifference = currencyPercentageDifference;
        this.defaultDifference = new FormattedNumber(0L, currency.getDecimalDigits(), false);
    }

    public CurrencyDimensionElementNode getCurrency()
    {
        return currency;
    }

    @NotNull
    public FormattedNumber getCurrencyDifference()
    {
        return currencyDifference;
    }

    @NotNull
    public PercentageNumber getCurrencyPercentageDifference()
    {
        return currencyPercentageDifference;
    }

    public void setCurrencyDifference(@Nullable FormattedNumber currencyDifference)
    {
        // null restores the per-currency zero rather than storing null.
        this.currencyDifference = currencyDifference == null ? defaultDifference : currencyDifference;
    }

    public void setCurrencyPercentageDifference(@Nullable PercentageNumber currencyPercentageDifference)
    {
        // null restores the shared zero percentage.
        this.currencyPercentageDifference = currencyPercentageDifference == null ? defaultPercentage : currencyPercentageDifference;
    }
}
