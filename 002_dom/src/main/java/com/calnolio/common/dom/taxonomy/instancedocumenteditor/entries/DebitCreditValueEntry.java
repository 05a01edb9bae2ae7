package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.FormattedNumber;

import java.io.Serializable;

import ln.base_util.StringUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Shared debit/credit conversion methods for number value entries.
 */
public interface DebitCreditValueEntry extends Serializable {

    /**
     * Convert internal value in aggregation section to display aggregation value. (E.g. debit debitCredit).
     *
     * @param internal current internal node value
     * @return aggregation display value OR null when the internal value is null or zero
     */
    @Nullable
    default FormattedNumber convertInternalToDisplayValue(@Nullable FormattedNumber internal, ValueEntryElement thisElement) {
        // Zero and null both map to null, so the aggregation cell shows blank instead of 0.
        if (internal == null || internal.longValue() == 0) {
            return null;
        } else {
            // Debit/credit look and feel takes precedence over the liabilities flag; the sign is
            // carried by the separate debit/credit field, so only the magnitude is shown. Example:
            // -1500 displays as 1500.
            if (thisElement.getDebitCreditConf().isDebitCreditLookAndFeel()) {
                long value = internal.longValue();
                value = Math.abs(value);
                return internal.createClone(value);
            } else if (thisElement.getDebitCreditConf().isLiabs()) {
                // For liabilities the stored sign is inverted for display, so an internal -200
                // shows as 200.
                return InstanceDocumentEditorUtil.negate(internal);
            } else {
                return internal;
            }
        }
    }

    /**
     * Convert detail outline properties in aggregation section to internal aggregation value. (E.g. debit debitCredit).
     *
     * @param aggregationValue aggregation value
     * @param debitCredit      display value in most precised element.
     * @return internal aggregation value
     */
    @Nullable
    default FormattedNumber convertDisplayToInternalValue(FormattedNumber aggregationValue, FormattedNumber debitCredit, ValueEntryElement thisElement) {
        if (aggregationValue == null || aggregationValue.longValue() == 0) {
            return null;
        } else {
            FormattedNumber internal = aggregationValue;
            // The sign is only restored when a non-zero debit/credit reference exists. Without
            // one, under look and feel, the entered value is kept positive and the liabilities
            // branch is skipped.
            if (thisElement.getDebitCreditConf().isDebitCreditLookAndFeel() && debitCredit != null && debitCredit.longValue() != 0) {
                if (debitCredit.longValue() < 0) {
                    internal = internal.createClone(internal.longValue() * -1);
                }
            } else if (thisElement.getDebitCreditConf().isLiabs()) {
                // Reverses the negation done in convertInternalToDisplayValue, so a display value
                // of 200 is stored as -200.
                internal = internal.createClone(internal.longValue() * -1);
            }
            return internal;
        }
    }

    /**
     * Method for calculation of new aggregation value based on debit/ credit field as first priority.
     *
     * @param debitCreditValue debit or credit value from {@link InstanceDocumentEditorUtil#getDebitCreditValue(long)}.
     * @param aggregationValue Value from aggregation section
     * @return new calculated value as internal data value
     */
    @Nullable
    default FormattedNumber calculateDebitCreditChangedValue(String debitCreditValue, FormattedNumber aggregationValue, ValueEntryElement thisElement) {
        if (debitCreditValue != null && aggregationValue != null && thisElement.getDebitCreditConf().isDebitCreditLookAndFeel()) {
            final String instanceDebitCredit = InstanceDocumentEditorUtil.getDebitCreditValue(aggregationValue.longValue());

            // An empty code, or an aggregation value with no derivable side such as zero, leaves
            // the value unchanged.
            if (StringUtil.isEmpty(debitCreditValue) || instanceDebitCredit == null) {
                return aggregationValue;
            } else if (debitCreditValue.equalsIgnoreCase(UILocaleManager.getUIDebitCreditCode().getDebitCode())
                    || debitCreditValue.equalsIgnoreCase(UILocaleManager.getUIDebitCreditCode().getCreditCode())) {
                // Flips the sign only when the requested side differs from the side of the current
                // value. Example: 300 marked as the other side becomes -300.
                if (!instanceDebitCredit.equalsIgnoreCase(debitCreditValue)) {
                    return aggregationValue.createClone(aggregationValue.longValue() * -1);
                } else {
                    return aggregationValue;
                }
            } else {
                // Codes other than the UI debit or credit code are ignored.
                return aggregationValue;
            }
        }

        return aggregationValue;
    }

    /**
     * Method for calculation of debit/ credit value based on aggregation value.
     *
     * @param aggregationValue Value from aggregation section
     * @return debit/credit value.
     */
    @Nullable
    default String calculateDebitCredit(FormattedNumber aggregationValue, ValueEntryElement thisElement) {
        if (thisElement.getDebitCreditConf().isDebitCreditLookAndFeel() && aggregationValue != null) {
            return InstanceDocumentEditorUtil.getDebitCreditValue(aggregationValue.longValue());
        }
        return null;
    }

}
