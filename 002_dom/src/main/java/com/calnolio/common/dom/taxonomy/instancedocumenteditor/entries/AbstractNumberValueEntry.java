/*
 * Holds a single nullable FormattedNumber and exposes it as the calculation, display and
 * debit/credit value of an instance document field. Display values are converted to and from the
 * stored number by the entry's conversion methods. setCalculationValue stores only real changes
 * and reports whether one happened. combine folds another entry's number into this one, rescaled
 * to this field's decimals. equals and hashCode depend only on the stored number and the exact
 * class.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.MathUtil;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract value entry supporting number values.
 */
public abstract class AbstractNumberValueEntry
        implements InstanceDocumentValueEntry<FormattedNumber, FormattedNumber, FormattedNumber>, DebitCreditValueEntry {

    private static final long serialVersionUID = -1300566210343925944L;

    /**
     * the internal number value!
     */
    private FormattedNumber value;

    /**
     * Creates a new NumberValueEntry with a default value.
     *
     * @param initialValue initial value of this entry.
     */
    AbstractNumberValueEntry(FormattedNumber initialValue) {
        this.value = initialValue;
    }

    /**
     * Default constructor.
     */
    AbstractNumberValueEntry() {
        // intentional comment to indicate empty default constructor
    }

    @Override
    public FormattedNumber getDisplayValue(
            InstanceDocumentValueManager valueManager,
            ValueEntryElement conEle) {
        FormattedNumber value = getCalculationValue(valueManager, conEle);
        return convertInternalToDisplayValue(value, conEle);
    }

    /**
     * Converts the display value against the current stored number, then stores the result through
     * setCalculationValue, so this returns true only when the stored number changes.
     */
    @Override
    public boolean setDisplayValue(FormattedNumber value, ValueEntryElement conEle) {
        return setCalculationValue(convertDisplayToInternalValue(value, this.value, conEle));
    }

    /**
     * Ignores both arguments and returns the stored number, which may be null.
     */
    @Override
    public FormattedNumber getCalculationValue(InstanceDocumentValueManager idgManager, ValueEntryElement element) {
        return value;
    }

    @Override
    public boolean setCalculationValue(FormattedNumber value) {
        // Returns false without storing when the new value equals the current one, so callers can
        // tell a real edit from a repeated one.
        if (Util.equals(value, this.value)) {
            return false;
        }
        this.value = value;
        return true;
    }

    @Override
    public String getDebitCredit(InstanceDocumentValueManager idgManager, ValueEntryElement element) {
        // Outside the debit/credit look and feel, or when there is no value, null is returned as
        // the marker; otherwise the marker is derived from the number's raw long value.
        if (element.getDebitCreditConf().isDebitCreditLookAndFeel()) {
            if (value == null) {
                return null;
            }
            return InstanceDocumentEditorUtil.getDebitCreditValue(value.longValue());
        }

        return null;
    }

    /**
     * Computes the number implied by the requested debit/credit marker and stores it only if it
     * differs from the current value, returning whether it did.
     */
    @Override
    public boolean setDebitCredit(
            String drcr,
            InstanceDocumentValueManager idgManager,
            ValueEntryElement element) {
        FormattedNumber value = getCalculationValue(idgManager, element);
        FormattedNumber changedValue = calculateDebitCreditChangedValue(drcr, value, element);
        if (!Util.equals(changedValue, value)) {
            setCalculationValue(changedValue);
            return true;
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Example: a stored 0 counts as empty, just as no value does.
        return this.value == null || this.value.longValue() == 0;
    }

    @NotNull
    public Data getTypeData() {
        return (Data) UIText.DE("Wert");
    }

    @Override
    public String getStringCalculationValue(
            InstanceDocumentValueManager valueManager,
            ValueEntryElement conEle) {
        // Uses the number's own string form, or an empty string when there is no value.
        return value != null ? value.toString() : "";
    }

    @Nullable
    public FormattedNumber getValue() {
        return value;
    }

    /**
     * Rescales the aggregate's long value from its field's decimals to this field's decimals with
     * MathUtil.convert, then adds it for PLUS or subtracts it for MINUS. For any other aggregation
     * type the local long value is kept, but the stored number is still rebuilt with this field's
     * decimals. The method returns true in every case.
     */
    @Override
    public boolean combine(
            InstanceDocumentValueManager valueManager,
            TaxonomyDependencyCache thisContext,
            FieldKey thisKey,
            TaxonomyDependencyCache aggContext,
            InstanceDocumentValueEntry aggregateValues,
            FieldKey aggregateKey,
            AggregationType aggregationType) {
        int decimals = InstanceDocumentEditorUtil.getDecimals(valueManager, thisKey.getValueEntryElement(thisContext));
        long localValue = getLongValue(valueManager, thisKey.getValueEntryElement(thisContext));
        int valueDecimals =
                InstanceDocumentEditorUtil.getDecimals(valueManager, aggregateKey.getValueEntryElement(aggContext));
        long value = aggregateValues.getLongValue(valueManager, aggregateKey.getValueEntryElement(aggContext));
        if (aggregationType == AggregationType.PLUS) {
            localValue += MathUtil.convert(value, valueDecimals, decimals);
        }
        else if (aggregationType == AggregationType.MINUS) {
            localValue -= MathUtil.convert(value, valueDecimals, decimals);
        }

        this.value = new FormattedNumber(localValue, decimals, false);
        return true;
    }

    /**
     * Stores the value directly, without the change check of setCalculationValue and without
     * reporting a change.
     */
    public void setValue(@Nullable FormattedNumber value) {
        this.value = value;
    }

    /**
     * Two entries are equal only when they have the exact same runtime class and hold equal
     * numbers, or both hold none.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbstractNumberValueEntry that = (AbstractNumberValueEntry) o;

        if (value != null ? !value.equals(that.value) : that.value != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
