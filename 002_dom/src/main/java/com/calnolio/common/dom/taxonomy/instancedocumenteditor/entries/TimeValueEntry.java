/*
 * Stores one time of day for a time field, using TimeOfDay.NIL rather than null as the empty
 * value. Display and calculation values are the same object, and setDisplayValue goes through
 * setCalculationValue, which maps null to NIL and reports whether the time changed. The string
 * form uses the UI locale manager's data format context and is "" for NIL. combine follows the
 * text-field rule: take the other time if only it is set, reset to NIL when both are set, and
 * otherwise leave the time unchanged.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.TimeValueEditor;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.point.TimeOfDay;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Eintrag für Uhrzeiten
 */
public class TimeValueEntry implements InstanceDocumentValueEntry<TimeOfDay, TimeOfDay, TimeOfDay> {

	private static final long serialVersionUID = -3791219645972085562L;

	/**
	 * Starts as NIL; setCalculationValue replaces null with NIL, so isNIL and format can be called
	 * on the field directly.
	 */
	private TimeOfDay time = TimeOfDay.NIL;


	// ======================================================================
	// constructor
	// ======================================================================

	public TimeValueEntry() {
	}

	public TimeValueEntry(final @NotNull TimeOfDay time) {
		this.time = time;
	}


	// ======================================================================
	// public operations
	// ======================================================================

	@Override
	public TimeOfDay getDisplayValue(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		return time;
	}

	@Override
	public boolean setDisplayValue(final TimeOfDay displayValue,
			final ValueEntryElement entryElement) {
		return setCalculationValue(displayValue);
	}

	public @NotNull Data getTypeData() {
		// A fixed German UI label is used, independent of the element.
		return (Data) UIText.DE("Wert");
	}

	@Override
	public InstanceDocumentValueEditor createValueEditor(final InstanceDocumentValueManager manager,
			final FieldKey fieldKey) {
		return TimeValueEditor.create(manager, fieldKey);
	}

	@Override
	public boolean isEmpty() {
		// Empty means exactly the NIL time; any other time counts as a value.
		return time.isNIL();
	}


	@Override
	public List<LNCellFormat> getCellFormatList(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement,
			final boolean forHistory) {
		return TimeValueEditor.getCellFormatList();	// TODO: forHistory
	}


	// ======================================================================
	// public operations
	// ======================================================================

	public TimeOfDay getTime() {
		return time;
	}

	@Override
	public String getStringCalculationValue(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		// Formats with the UI locale's data format context, so the same time can give different
		// strings under different locales; NIL gives "".
		return !time.isNIL() ? time.format(UILocaleManager.getInstance().getDataFormatContext()).stringValue() : "";
	}

	@Override
	public String getStringDisplayValue(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		return getStringCalculationValue(manager, entryElement);
	}

	@Override
	public TimeOfDay getCalculationValue(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		return getDisplayValue(manager, entryElement);
	}

	@Override
	public boolean setCalculationValue(final TimeOfDay calculationValue) {
		// A time equal to the stored one leaves the entry untouched and returns false.
		if (Util.equals(time, calculationValue)) {
			return false;	// unchanged
		}

		// A null argument is stored as NIL, keeping the non-null rule of the field.
		time = calculationValue != null ? calculationValue : TimeOfDay.NIL;
		return true;
	}


	@Override
	public boolean combine(final InstanceDocumentValueManager manager,
			final TaxonomyDependencyCache dependencies1, final FieldKey fieldKey1,
			final TaxonomyDependencyCache dependencies2, final InstanceDocumentValueEntry otherValueEntry, final FieldKey fieldKey2,
			final AggregationType aggregationMultiplier) {

		if (otherValueEntry instanceof TimeValueEntry) {
			final TimeOfDay localTime = getCalculationValue(manager, fieldKey1.getValueEntryElement(dependencies1));
			final TimeOfDay otherTime = ((TimeValueEntry) otherValueEntry).getCalculationValue(manager, fieldKey2.getValueEntryElement(dependencies2));

			// These asserts only run when assertions are enabled. They rely on getCalculationValue
			// returning the field, which setCalculationValue never sets to null.
			assert localTime != null;
			assert otherTime != null;

			// wenn nur einer einen Wert hat, dann soll der übernommen werden, bei 2 Werten wird der Wert geleert
			if (localTime.isNIL() && !otherTime.isNIL()) {
				setCalculationValue(otherTime);
			} else if (!localTime.isNIL() && !otherTime.isNIL()) {
				// Two set times conflict, so the entry is reset to NIL, which is empty.
				setCalculationValue(TimeOfDay.NIL);
			}
		}

		// Returns false in every case, even after the time was taken over or cleared.
		return false;
	}


	// ======================================================================
	// equality
	// ======================================================================

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final TimeValueEntry that = (TimeValueEntry) o;

		// Compares the stored times; the null branch only matters if the constructor was given
		// null despite its annotation.
		if (time != null ? !time.equals(that.time) : that.time != null) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return time != null ? time.hashCode() : 0;
	}

}
