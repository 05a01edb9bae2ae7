/*
 * Stores one nullable text for a single-line text field, with no separate display form. Display
 * and calculation values are the same string, and setDisplayValue routes through
 * setCalculationValue, which reports whether the text changed. Null and empty both count as empty
 * for isEmpty, for the change check and for combine. combine takes the other text only if this one
 * is empty, and clears the text when both sides have one. The editor and cell formats come from
 * SingleLineTextValueEditor.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.SingleLineTextValueEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * ValueEntry (Rohdaten) für einen SingleLineText-Eintrag.
 */
public class SingleLineTextValueEntry implements InstanceDocumentValueEntry<String, String, String> {

	private static final long serialVersionUID = -6509333628681990567L;

	/**
	 * May be null. The empty checks treat null and "" alike, but equals and hashCode tell them
	 * apart.
	 */
	private String value;


	// ======================================================================
	// constructor
	// ======================================================================

	public SingleLineTextValueEntry() {
	}

	public SingleLineTextValueEntry(final String text) {
		this.value = text;
	}


	// ======================================================================
	// public operations
	// ======================================================================

	@Override
	public String getDisplayValue(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		return value;
	}

	@Override
	public boolean setDisplayValue(final String displayValue,
			final ValueEntryElement entryElement) {
		// The element is ignored; going through setCalculationValue keeps a single place for the
		// change detection.
		return setCalculationValue(displayValue);
	}

	public @NotNull Data getTypeData() {
		// A fixed German UI label is used, independent of the element.
		return (Data) UIText.DE("Wert");
	}

	@Override
	public InstanceDocumentValueEditor createValueEditor(final InstanceDocumentValueManager manager,
			final FieldKey fieldKey) {
		return SingleLineTextValueEditor.create(manager, fieldKey);
	}

	@Override
	public boolean isEmpty() {
		// Empty means whatever StringUtil.isEmpty accepts, which includes null.
		return StringUtil.isEmpty(value);
	}

	@Override
	public List<LNCellFormat> getCellFormatList(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement,
			final boolean forHistory) {
		return SingleLineTextValueEditor.getCellFormatList();
	}


	// ======================================================================
	// public operations
	// ======================================================================

	public String getValueString() {
		return value;
	}

	@Override
	public String getStringCalculationValue(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		// Null is turned into "" so callers that build strings never receive null.
		return value != null ? value : "";
	}

	@Override
	public String getStringDisplayValue(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		// The display string and the calculation string are identical for plain text.
		return getStringCalculationValue(manager, entryElement);
	}

	@Override
	public String getCalculationValue(final InstanceDocumentValueManager manager,
			final ValueEntryElement entryElement) {
		return getDisplayValue(manager, entryElement);
	}

	@Override
	public boolean setCalculationValue(final String calculationValue) {
		// Example: stored null and new "" count as unchanged and return false; stored "a" and new
		// "a" return false; stored "a" and new "b" store "b" and return true.
		if (Util.equals(this.value, calculationValue) || (StringUtil.isEmpty(this.value) && StringUtil.isEmpty(calculationValue)) ) {
			return false;	// unchanged
		}

		this.value = calculationValue;
		return true;
	}

	@Override
	public boolean combine(final InstanceDocumentValueManager manager,
			final TaxonomyDependencyCache dependencies1, final FieldKey fieldKey1,
			final TaxonomyDependencyCache dependencies2, final InstanceDocumentValueEntry otherValueEntry, final FieldKey fieldKey2,
			final AggregationType aggregationMultiplier) {

		if (otherValueEntry instanceof SingleLineTextValueEntry) {
			// Both texts are read through getCalculationValue. Each side's element comes from its
			// own dependency cache, although the text itself does not depend on the element.
			final String text1 = getCalculationValue(manager, fieldKey1.getValueEntryElement(dependencies1));
			final String text2 = ((SingleLineTextValueEntry) otherValueEntry).getCalculationValue(manager, fieldKey2.getValueEntryElement(dependencies2));
			// wenn nur einer einen Wert hat, dann soll der übernommen werden, bei 2 Werten wird der Wert geleert, ergo "null"
			if (StringUtil.isEmpty(text1) && !StringUtil.isEmpty(text2))	{
				// Only an empty local text takes over the other text; an empty string counts
				// as no value, so only with two non-empty texts the result is cleared.
				setCalculationValue(text2);
			} else if (!StringUtil.isEmpty(text1) && !StringUtil.isEmpty(text2)) {
				// Two non-empty texts conflict, so the field is set to null, which is empty.
				setCalculationValue(null);
			}
		}

		// Returns false in every case, even after a text was taken over or cleared.
		return false;
	}


	// ======================================================================
	// equality
	// ======================================================================

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final SingleLineTextValueEntry that = (SingleLineTextValueEntry) o;

		// Compares the raw strings, so an entry holding null is unequal to one holding "".
		if (value != null ? !value.equals(that.value) : that.value != null) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}

}
