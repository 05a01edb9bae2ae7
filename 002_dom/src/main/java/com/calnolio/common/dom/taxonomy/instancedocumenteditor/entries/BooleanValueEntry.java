/*
 * Holds a three-state Bool (true, false or NIL) for an instance document field, with NIL meaning
 * no value. The display value and the calculation value are the same object. Both setters go
 * through setCalculationValue, which maps null to NIL and reports whether the value changed.
 * combine merges another BooleanValueEntry with a logical AND, and the editor and cell formats
 * come from BooleanValueEditor.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.BooleanValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Value entry holding and editing boolean values.
 */
public class BooleanValueEntry implements InstanceDocumentValueEntry<Bool, Bool, Bool> {

    private static final long serialVersionUID = 7789304365958105639L;

    /**
     * Starts as NIL; setCalculationValue turns null into NIL.
     */
    private Bool value = Bool.NIL;

    /**
     * Creates a new BooleanValueEntry with initial value of {@code Bool.NIL}.
     */
    public BooleanValueEntry() {
        // intentional comment to indicate empty default constructor
    }

    /**
     * Creates a new BooleanValueEntry with initial Boolean value.
     *
     * @param initialValue Initial value of this entry.
     */
    public BooleanValueEntry(boolean initialValue) {
        // Maps the primitive to the matching Bool, so this constructor never produces NIL.
        value = Bool.valueOf(initialValue);
    }

    @Override
    public Bool getDisplayValue(
            InstanceDocumentValueManager valueManager, ValueEntryElement element) {
        return getCalculationValue(valueManager, element);
    }

    @Override
    public boolean setDisplayValue(Bool value, ValueEntryElement element) {
        return setCalculationValue(value);
    }

    @NotNull
    public Data getTypeData() {
        return (Data) UIText.DE("Wert");
    }

    @Override
    public InstanceDocumentValueEditor createValueEditor(
            InstanceDocumentValueManager idgManager, FieldKey key) {
        return BooleanValueEditor.create(idgManager, key);
    }

    @Override
    public boolean isEmpty() {
        return value.isNIL();
    }

    @Override
    public List<LNCellFormat> getCellFormatList(
            InstanceDocumentValueManager idgManager, ValueEntryElement element, boolean readonlyCurrency) {
        return BooleanValueEditor.getCellFormatList();
    }

    public Bool getBoolValue() {
        return value;
    }

    @Override
    public String getStringCalculationValue(
            InstanceDocumentValueManager valueManager, ValueEntryElement conEle) {
        // Example: NIL gives an empty string and a true value gives the fixed text true, whatever
        // the locale.
        return value.isNIL() ? "" : (value.isTrue() ? "true" : "false");
    }

    @Override
    public String getStringDisplayValue(
            InstanceDocumentValueManager valueManager, ValueEntryElement conEle) {
        // Unlike the calculation string, this formats the value with the UI locale's data format
        // context.
        return value.isNIL() ? "" : value.format(UILocaleManager.getInstance().getDataFormatContext()).stringValue();
    }

    @Override
    public Bool getCalculationValue(InstanceDocumentValueManager idgManager, ValueEntryElement element) {
        return value;
    }

    @Override
    public boolean setCalculationValue(Bool value) {
        // Returns false without storing when the value is unchanged; otherwise stores the value,
        // or NIL for null.
        if (Util.equals(this.value, value)) {
            return false;
        }
        this.value = value == null ? Bool.NIL : value;
        return true;
    }

    @Override
    public boolean combine(
            InstanceDocumentValueManager valueManager,
            TaxonomyDependencyCache thisContext,
            FieldKey thisKey,
            TaxonomyDependencyCache aggContext,
            InstanceDocumentValueEntry aggregateValues,
            FieldKey aggregateKey,
            AggregationType aggregationType) {
        // Only another BooleanValueEntry is merged, and aggregationType is not consulted. A NIL
        // local value takes the aggregate's value, two set values are combined with AND, and a NIL
        // aggregate leaves this value as it is. Examples: NIL with TRUE gives TRUE, and TRUE with
        // FALSE gives FALSE. The method returns true for any BooleanValueEntry, even when nothing
        // changed.
        if (aggregateValues instanceof BooleanValueEntry) {
            Bool aggValue = ((BooleanValueEntry) aggregateValues).getBoolValue();
            if (value.isNIL() && !aggValue.isNIL()) {
                value = aggValue;
            }
            else if (!value.isNIL() && !aggValue.isNIL()) {
                value = value.and(aggValue);
            }
            return true;
        }
        // An entry of any other type is not merged, and false is returned.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BooleanValueEntry that = (BooleanValueEntry) o;

        if (!value.equals(that.value)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

}
