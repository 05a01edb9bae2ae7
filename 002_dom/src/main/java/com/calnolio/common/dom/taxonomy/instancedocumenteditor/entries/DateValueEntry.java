/*
 * Holds one date value for an instance-document field, with the NIL date standing for "no value".
 * Display, string and calculation views all read the same date field, and setDisplayValue simply
 * forwards to setCalculationValue. Editing goes through DateValueEditor, which also supplies the
 * cell formats. combine merges another date entry into this one without arithmetic.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.DateValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.point.Date;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class DateValueEntry implements InstanceDocumentValueEntry<Date, Date, Date> {

    private static final long serialVersionUID = -7488232171580394372L;

    public static final String KEY_DATE = "keyDate";
    /**
     * Starts as NIL rather than null, so a freshly built entry counts as empty and the string
     * getters can call isNIL on it.
     */
    protected Date date = Date.NIL;

    public DateValueEntry() {

    }

    public DateValueEntry(@NotNull Date value) {
        this.date = value;
    }

    @Override
    public Date getDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
        // Dates have no separate display form, so the shown value is the stored date itself.
        return getCalculationValue(valueManager, element);
    }

    @Override
    public boolean setDisplayValue(Date value, ValueEntryElement element) {
        return setCalculationValue(value);
    }

    @NotNull
    public Data getTypeData() {
        return UIText.DE("Wert");
    }

    @Override
    public InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager valueManager, FieldKey key) {
        return DateValueEditor.create(valueManager, key);
    }

    @Override
    public boolean isEmpty() {
        // Treats both null and NIL as empty, because the public constructor accepts whatever date
        // it is given.
        return date == null || date.isNIL();
    }

    @Override
    public List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager valueManager, ValueEntryElement element, boolean readOnly) {
        return DateValueEditor.getCellFormatList();
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    @Override
    public String getStringCalculationValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
        // A NIL date becomes the empty string. Any other date is formatted with the data format
        // context from BaseLocaleManager, not with the user-interface locale.
        if (!date.isNIL()) {
            return date.format(BaseLocaleManager.getDataFormatContext()).stringValue();
        } else {
            return "";
        }
    }

    @Override
    public String getStringDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
        return getStringCalculationValue(valueManager, element);
    }

    @Override
    public Date getCalculationValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
        return date;
    }

    @Override
    public boolean setCalculationValue(Date value) {
        // Reports a change only when the new value differs from the stored one. A null argument is
        // stored as NIL, so passing null to an entry that already holds NIL still counts as a
        // change, since null and NIL are not equal.
        if (!Util.equals(this.date, value)) {
            this.date = value == null ? Date.NIL : value;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean combine(InstanceDocumentValueManager valueManager, TaxonomyDependencyCache thisTaxonomyCache, FieldKey thisKey, TaxonomyDependencyCache otherTaxonomyCache,
            InstanceDocumentValueEntry otherValue,
            FieldKey otherKey, AggregationType aggregationType) {
        // Entries of any other type are ignored. The method returns false on every path, even when
        // it has overwritten the stored date.
        if (otherValue instanceof DateValueEntry) {
            Date value = getCalculationValue(valueManager, thisKey.getValueEntryElement(thisTaxonomyCache));
            final Date otherDate = ((DateValueEntry) otherValue).getCalculationValue(valueManager, otherKey.getValueEntryElement(otherTaxonomyCache));
            assert otherDate != null;
            assert value != null;
            // Merge rule: if this entry is NIL and the other is set, it takes the other date; if
            // both are set, it is cleared to NIL; if the other is NIL, nothing changes. The
            // aggregation type plays no part.
            if (value.isNIL() && !otherDate.isNIL()) {
                setCalculationValue(otherDate);
            } else if (!value.isNIL() && !otherDate.isNIL()) {
                setCalculationValue(Date.NIL);
            }
        }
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

        DateValueEntry timeValueEntry = (DateValueEntry) o;

        // Equality and hashCode both rest only on the date, so two entries holding the same date
        // are interchangeable as map keys.
        return date.equals(timeValueEntry.date);

    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

}
