/*
 * Stores the choice made in a single-choice field as a UUID, with UUID.NIL meaning nothing is
 * selected. Labels, formula identifiers and explorer texts are looked up each time they are read,
 * by finding the UUID in the element's selected enum. When the element has no enum, these lookups
 * give null. combine merges another single-choice entry: this entry takes the source's choice if
 * it has none of its own, and is cleared to NIL when both have a choice. Editor creation and cell
 * formats are handed to SingleChoiceValueEditor.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.SingleChoiceValueEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SingleChoiceValueEntry implements InstanceDocumentValueEntry<UUID, String, String> {
	private static final long serialVersionUID = 4006615081570745823L;

	/**
	 * NIL by default, so a newly built entry is empty.
	 */
	private UUID selectedUuid = UUID.NIL;

	/**
	 * Not serialized. It is set back to null whenever the selection changes, yet it still takes
	 * part in equals and hashCode.
	 */
	@Nullable
	private transient SelectableListElement cachedListElement;

	public SingleChoiceValueEntry() {
	}

	public SingleChoiceValueEntry(final String uniqueID) {
		selectedUuid = UUID.fromString(uniqueID);
	}

	@Override
	public UUID getDisplayValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		return getCalculationValue(valueManager, element);
	}

	@Override
	public String getDisplayValueForExplorerColumn(InstanceDocumentValueManager valueManager, final ValueEntryElement element) {
		// Without a selected enum there is nothing to look up, so the result is null. A UUID that
		// matches no list element also gives null.
		EnumElement enumElement = element.getSelectedEnum();
		if (enumElement != null) {
			SelectableListElement selectedElement = enumElement.findSelectedListElement(selectedUuid);
			return selectedElement != null ? selectedElement.toString() : null;
		}
		return null;
	}

	@Override
	public boolean setDisplayValue(final UUID selectedUuid, final ValueEntryElement element) {
		return setCalculationValue(selectedUuid);
	}

	public @NotNull UIText getTypeData() {
		return UIText.DE("Wert");
	}

	@Override
	public boolean isEmpty() {
		// Only NIL counts as empty. A UUID that matches no list element of the enum still counts
		// as a value.
		return selectedUuid.isNIL();
	}

	@Override
	public List<LNCellFormat> getCellFormatList(final InstanceDocumentValueManager valueManager, final ValueEntryElement element, boolean editorRow) {
		// The hidden UUIDs the manager keeps for the element's enum are passed on to the editor's
		// cell format.
		return SingleChoiceValueEditor.getCellFormatList(element.getSelectedEnum(), editorRow, valueManager.getHiddenUUIDs(element.getSelectedEnum()));
	}

	@Override
	public InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
		return SingleChoiceValueEditor.create(valueManager, fieldKey);
	}

	public String getSelectedElementUUIDString() {
		return selectedUuid.encode();
	}

	public UUID getSelectedListElement() {
		return selectedUuid;
	}

	@Override
	public String getStringCalculationValue(InstanceDocumentValueManager valueManager, final ValueEntryElement element) {
		final String labelRole = "label";
		// The label is read in the DOM root's selected language, using the "label" role.
		String lang = element.getDOMRootNode().getSelectedLanguage().getID();

		if (element.getSelectedEnum() != null) {
			SelectableListElement entryElement = element.getSelectedEnum().findSelectedListElement(selectedUuid);
			// A UUID with no matching list element gives an empty string, while a missing enum
			// gives null. getFormulaValue returns null in both cases.
			return entryElement != null ? entryElement.getElementName(lang, labelRole) : "";
		} else {
			return null;
		}
	}

	@Override
	public String getStringDisplayValue(InstanceDocumentValueManager valueManager, final ValueEntryElement element) {
		return getStringCalculationValue(valueManager, element);
	}

	@Override
	public UUID getCalculationValue(InstanceDocumentValueManager valueManager, final ValueEntryElement element) {
		return selectedUuid;
	}

	@Override
	public boolean setCalculationValue(final UUID calculationValue) {
		if (Util.equals(selectedUuid, calculationValue)) {
			return false;
		}
		// Null is turned into NIL, so this setter never stores null. isEmpty and combine rely on
		// that.
		selectedUuid = calculationValue != null ? calculationValue : UUID.NIL;
		cachedListElement = null;
		return true;
	}

	@Override
	public String getFormulaValue(InstanceDocumentValueManager valueManager, ValueEntryElement element) {
		// A NIL selection skips the lookup and gives null.
		if (!selectedUuid.isNIL() && element.getSelectedEnum() != null) {
			SelectableListElement entryElement = element.getSelectedEnum().findSelectedListElement(selectedUuid);
			return entryElement != null ? entryElement.getIdentifier() : null;
		} else {
			return null;
		}
	}

	@Override
	public boolean combine(InstanceDocumentValueManager instanceDocValueManager, TaxonomyDependencyCache taxonomyCache1, FieldKey targetFieldKey,
			TaxonomyDependencyCache taxonomyCache2, InstanceDocumentValueEntry sourceEntry, FieldKey referenceFieldKey, AggregationType aggregation) {
		// Any source that is not a single-choice entry is ignored.
		if (sourceEntry instanceof SingleChoiceValueEntry) {
			// The target UUID is resolved through targetFieldKey and taxonomyCache1, and the
			// source UUID through referenceFieldKey and taxonomyCache2.
			UUID selectedElementUuid1 = getCalculationValue(instanceDocValueManager, targetFieldKey.getValueEntryElement(taxonomyCache1));
			UUID selectedElementUuid2 = ((SingleChoiceValueEntry)sourceEntry).getCalculationValue(instanceDocValueManager, referenceFieldKey.getValueEntryElement(taxonomyCache2));
			assert selectedElementUuid2 != null;
			assert selectedElementUuid1 != null;
			// If the target is NIL and the source is A, the target becomes A. If the target is A
			// and the source is B, or even A, the target becomes NIL. If the source is NIL, the
			// target keeps its value.
			if (selectedElementUuid1.isNIL() && !selectedElementUuid2.isNIL()) {
				setCalculationValue(selectedElementUuid2);
			} else if (!selectedElementUuid1.isNIL() && !selectedElementUuid2.isNIL()) {
				setCalculationValue(UUID.NIL);
			}
		}
		// Reports false in every case, whether or not the selection changed.
		return false;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final SingleChoiceValueEntry that = (SingleChoiceValueEntry) o;

		// The transient cache is compared as well as the selected UUID.
		if (cachedListElement != null ? !cachedListElement.equals(that.cachedListElement) : that.cachedListElement != null) return false;
		if (selectedUuid != null ? !selectedUuid.equals(that.selectedUuid) : that.selectedUuid != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = selectedUuid != null ? selectedUuid.hashCode() : 0;
		result = 31 * result + (cachedListElement != null ? cachedListElement.hashCode() : 0);
		return result;
	}
}
