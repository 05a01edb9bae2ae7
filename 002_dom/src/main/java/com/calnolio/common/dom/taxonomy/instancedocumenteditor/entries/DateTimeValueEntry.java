/*
 * Holds a date and a time of day as separate parts, each NIL when unset, and presents them
 * together as one DateTime for an instance document field. The DateTime exists only when both
 * parts are set, but the entry counts as empty only when both are NIL, so a half-filled entry is
 * neither empty nor has a value. setDate, setTime and setCalculationValue update the parts and
 * report whether anything changed. Display and calculation values are the same. combine merges
 * another DateTimeValueEntry, and the editor and cell formats come from DateTimeValueEditor.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.DateTimeValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Value entry for DateTime values.
 */
public class DateTimeValueEntry implements InstanceDocumentValueEntry<DateTime, DateTime, DateTime> {

    private static final long serialVersionUID = 5415245080092575365L;

    /**
     * The setters map null to NIL, and the two-argument constructor requires non-null parts.
     */
    private Date date = Date.NIL;
    private TimeOfDay time = TimeOfDay.NIL;

    /**
     * Default constructor creating an empty entry.
     */
    public DateTimeValueEntry() {

    }

    /**
     * Constructor with DateTime initializer.
     * @param date must not be null
     * @param time must not be null
     */
    public DateTimeValueEntry(Date date, TimeOfDay time) {
        this.date = date;
        this.time = time;
    }

    @Override
    public DateTime getDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement conEle) {
        return getCalculationValue(valueManager, conEle);
    }

    @Override
    public boolean setDisplayValue(DateTime value, ValueEntryElement conEle) {
        return setCalculationValue(value);
    }

    @Override
    public InstanceDocumentValueEditor createValueEditor(
            InstanceDocumentValueManager idgManager, FieldKey key) {
        return DateTimeValueEditor.create(idgManager, key);
    }

    @Override
    public boolean isEmpty() {
        // Example: a date with a NIL time is not empty, yet getCalculationValue returns NIL for
        // it.
        return this.date.isNIL() && this.time.isNIL();
    }

    @Override
    public List<LNCellFormat> getCellFormatList(
            InstanceDocumentValueManager idgManager, ValueEntryElement element, boolean readonlyCurrency) {
        return DateTimeValueEditor.getCellFormatList();
    }

    /**
     * Sets a new TimeOfDay and updates the DateTime value; null clears the time.
     */
    public boolean setTime(TimeOfDay time) {
        // Compares with the current time first, so repeating the same time reports no change.
        if (Util.equals(this.time, time)) {
            return false;
        }
        this.time = time == null ? TimeOfDay.NIL : time;
        return true;
    }

    @NotNull
    public TimeOfDay getTime() {
        return this.time;
    }

    /**
     * Sets a new Date and updates the DateTime value; null clears the date.
     */
    public boolean setDate(Date date) {
        if (Util.equals(this.date, date)) {
            return false;
        }
        this.date = date == null ? Date.NIL : date;
        return true;
    }

    @NotNull
    public Date getDate() {
        return this.date;
    }

    @Override
    public String getStringCalculationValue(InstanceDocumentValueManager valueManager, ValueEntryElement conEle) {
        DateTime value = getCalculationValue(valueManager, conEle);
        assert value != null;
        // The string is built from the combined DateTime, so a half-filled entry gives an empty
        // string.
        return value.isNIL() ? "" : value.format(
                UILocaleManager.getInstance().getDataFormatContext()).stringValue();
    }

    @Override
    public String getStringDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement conEle) {
        return getStringCalculationValue(valueManager, conEle);
    }

    @Override
    public DateTime getCalculationValue(InstanceDocumentValueManager idgManager, ValueEntryElement element) {
        // A single missing part makes the whole value NIL; for example, a set date with a NIL time
        // gives DateTime.NIL.
        if (date.isNIL() || time.isNIL()) {
            return DateTime.NIL;
        }
        return DateTime.valueOf(date, time);
    }

    @Override
    public boolean setCalculationValue(DateTime dateTime) {
        // Null clears both parts and reports a change only if at least one part was set.
        if (dateTime == null) {
            boolean changed = !date.isNIL() || !time.isNIL();
            date = Date.NIL;
            time = TimeOfDay.NIL;
            return changed;
        }
        // A DateTime is applied only when one of its parts differs from the stored parts, and then
        // both parts are taken from it.
        if (Util.equals(date, dateTime.getDate()) && Util.equals(time, dateTime.getTimeOfDay())) {
            return false;
        }
        time = dateTime.getTimeOfDay();
        date = dateTime.getDate();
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
        // Merges only another DateTimeValueEntry and ignores aggregationType. A NIL local value
        // takes the aggregate's value. When both values are set, DateTime.NIL is stored. A NIL
        // aggregate leaves this entry alone. The result is whatever setCalculationValue reports.
        if (aggregateValues instanceof DateTimeValueEntry) {
            DateTime localValue =
                    getCalculationValue(valueManager, thisKey.getValueEntryElement(thisContext));
            DateTime value =
                    ((DateTimeValueEntry) aggregateValues).getCalculationValue(
                            valueManager, aggregateKey.getValueEntryElement(aggContext));
            assert localValue != null;
            assert value != null;
            if (localValue.isNIL() && !value.isNIL()) {
                // only a new value is given
                return setCalculationValue(value);
            }
            else if (!localValue.isNIL() && !value.isNIL()) {
                return setCalculationValue(DateTime.NIL);
            }
        }
        // Returns false when the value was not changed above.
        return false;
    }
}
