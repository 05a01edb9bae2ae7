/*
 * Derives a read-only number value from the list of child account entries that getValueEntryList
 * supplies. getDisplayValue and getDebitCredit go through getCalculationValue, which totals all
 * children via getEntryTotal and getTotalForAccountChild. Each child adds or subtracts its value
 * according to its aggregation type. Every setter returns false and stores nothing, so the value
 * changes only when the children change, for example through addAccountEntry. The result carries
 * the decimal count that InstanceDocumentEditorUtil.getDecimals returns for the manager and
 * element.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.additionalchildren.AdditionalChildrenValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.util.FormattedNumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Value entry whose value is the aggregated total of its controlled
 * {@link InstanceDocumentEditorAccountEntry entries}.
 */
public abstract class AbstractAdditionalChildrenValueEntry<T extends S, S extends InstanceDocumentEditorAccountEntry>
        implements
        AdditionalChildrenValueEntry<FormattedNumber, FormattedNumber, FormattedNumber, T>,
        DetailOutlineValueEntry<T, S> {

    private static final long serialVersionUID = -2804804520383168713L;

    /**
     * Converts the children total into display form on every call, so the result always reflects
     * the current children.
     */
    @Override
    public FormattedNumber getDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
        FormattedNumber value = getCalculationValue(valueManager, element);
        return convertInternalToDisplayValue(value, element);
    }

    /**
     * Rejects input and returns false, because the total is derived from the children.
     */
    @Override
    public boolean setDisplayValue(FormattedNumber value, ValueEntryElement conEle) {
        return false;
    }

    @Override
    public FormattedNumber getCalculationValue(InstanceDocumentValueManager idgManager, ValueEntryElement element) {
        return getEntryTotal(idgManager, element);
    }

    /**
     * Unlike getTotalForAccountChild, this overload reads each child's display value for the
     * element. It also tolerates a null list, returning 0 with the element's decimals.
     */
    public FormattedNumber getCalculationValue(
            InstanceDocumentValueManager idgManager,
            AccountChildKey accountChildFilter,
            ValueEntryElement element) {
        // This overload sums the display values of the children matching accountChildFilter (all
        // children when it is null), by aggregation type; children with a null display value add 0.
        long total = 0;
        int decimals = InstanceDocumentEditorUtil.getDecimals(idgManager, element);

        List<T> valueEntryList = getValueEntryList();
        if (valueEntryList != null) {
            for (T valueEntry : valueEntryList) {
                if (accountChildFilter != null && !Util.equals(accountChildFilter, valueEntry.getAccountChildKey())) {
                    continue;
                }
                FormattedNumber displayValue = valueEntry.getDisplayValue(idgManager, element);
                long value = displayValue != null ? displayValue.longValue() : 0;
                // Only PLUS and MINUS children count, and any other aggregation type is skipped.
                // Example: PLUS 500, MINUS 200 and a child with a null display value give 300.
                if (valueEntry.getAggregationType() == AggregationType.PLUS) {
                    total += value;
                }
                else if (valueEntry.getAggregationType() == AggregationType.MINUS) {
                    total -= value;
                }
            }
        }
        return new FormattedNumber(total, decimals, false);
    }

    @Override
    public boolean setCalculationValue(FormattedNumber value) {
        return false;
    }

    @Override
    public String getDebitCredit(InstanceDocumentValueManager idgManager, ValueEntryElement element) {
        FormattedNumber value = getCalculationValue(idgManager, element);
        return calculateDebitCredit(value, element);
    }

    @Override
    public boolean setDebitCredit(String drcr, InstanceDocumentValueManager idgManager, ValueEntryElement element) {
        return false;
    }

    /**
     * Appends to the list from getValueEntryList, so that list must be non-null and accept
     * additions; the totals include the new entry from their next call on.
     */
    public final void addAccountEntry(T entry) {
        getValueEntryList().add(entry);
    }

    @Override
    public List<AccountChildKey> getAccountChildrenKeys() {
        // The HashSet drops duplicate keys, including a repeated null, so the returned list holds
        // each key once, in no fixed order.
        Set<AccountChildKey> keys = new HashSet<AccountChildKey>();
        for (T valueEntry : getValueEntryList()) {
            keys.add(valueEntry.getAccountChildKey());
        }
        return new ArrayList<AccountChildKey>(keys);
    }

    /**
     * Totals every child, whatever its account child key.
     */
    public FormattedNumber getEntryTotal(
            InstanceDocumentValueManager idmValueManager,
            ValueEntryElement valueEntryElement) {
        return getTotalForAccountChild(idmValueManager, valueEntryElement, null);
    }

    /**
     * Sums each child's stored calculation value, keeping only children whose key equals
     * accountChildKey unless accountChildKey is null. Children with a null calculation value, or
     * with an aggregation type other than PLUS or MINUS, add nothing. Example: with key A, the
     * children (A, PLUS, 700), (B, PLUS, 100) and (A, MINUS, 250) give 450.
     */
    public FormattedNumber getTotalForAccountChild(
            InstanceDocumentValueManager idgManager,
            ValueEntryElement element,
            @Nullable AccountChildKey accountChildKey) {
        long total = 0;
        int decimals = InstanceDocumentEditorUtil.getDecimals(idgManager, element);
        for (T valueEntry : getValueEntryList()) {
            if (accountChildKey != null && !Util.equals(accountChildKey, valueEntry.getAccountChildKey())) {
                continue;
            }
            FormattedNumber calculationValue = valueEntry.getCalculationValue();
            if (calculationValue != null) {
                if (valueEntry.getAggregationType() == AggregationType.PLUS) {
                    total += calculationValue.longValue();
                }
                else if (valueEntry.getAggregationType() == AggregationType.MINUS) {
                    total -= calculationValue.longValue();
                }
            }
        }
        return new FormattedNumber(total, decimals, false);
    }

    /**
     * Orders a null key before any non-null key, so compare(null, k) is -1; two nulls compare
     * equal, and other pairs use the keys' natural order.
     */
    @SuppressWarnings("unused")
	private static class AccountChildKeyComparator implements Comparator<AccountChildKey>, Serializable {

        private static final long serialVersionUID = -5784638880479292716L;

        @Override
        public int compare(AccountChildKey key1, AccountChildKey key2) {
            if (key1 == null && key2 == null) {
                return 0;
            }
            // Exactly one key is null at this point, because the both-null case has already
            // returned.
            if (key1 == null ^ key2 == null) {
                return key1 == null ? -1 : 1;
            }
            return key1.compareTo(key2);
        }
    }
}
