/*
 * Stores the UUIDs of the list elements selected in a multiple-choice field, in selection order.
 * Display and calculation values are the internal list itself, the explorer column shows its size,
 * and the string value joins resolved labels in the DOM root's selected language. The formula
 * value maps UUIDs to element identifiers, both setters copy the given list, and equality follows
 * the list, so order matters.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.MultipleChoiceValueEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

public class MultipleChoiceValueEntry implements InstanceDocumentValueEntry<List<UUID>,List<String>,Integer> {

	private static final long serialVersionUID = -8529149570796310553L;

	/**
	 * Returned directly by getDisplayValue, getCalculationValue and
	 * getSelectedListElementUUIDList, so changing a returned list changes this entry.
	 */
	private final List<UUID> selectedUuids = new ArrayList<>();
	
	public MultipleChoiceValueEntry() {
		super();
	}
	
	public MultipleChoiceValueEntry(List<UUID> uuids) {
		selectedUuids.addAll(uuids);
	}
	
	@Override
	public InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager iManager, FieldKey fKey) {
		return MultipleChoiceValueEditor.create(iManager, fKey);
	}
	
	@Override
	public List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager iManager, ValueEntryElement vElement, boolean highlightChangedValueEntries){
		return MultipleChoiceValueEditor.getCellFormatList();
	}

	@Override
	public List<UUID> getDisplayValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		return selectedUuids;
	}
	
	/**
	 * Reports the number of selections, for example 3 for three UUIDs, which is why R is Integer.
	 */
	@Override
	public Integer getDisplayValueForExplorerColumn(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		return selectedUuids.size();
	}
	
	@Override
	public boolean setDisplayValue(List<UUID> value, ValueEntryElement vElement) {
		// Copies the values before clearing, so the entry never shares the caller's list.
		List<UUID> copy = new ArrayList<>(value);
		selectedUuids.clear();
		selectedUuids.addAll(copy);
		return true;
	}
	
	@NotNull
	public UIText getTypeData() {
		return UIText.DE("Wert");
	}
	
	@Override
	public boolean isEmpty() {
		return selectedUuids.isEmpty();
	}
	
	/**
	 * Each UUID is looked up in the element's selected enum. Null and NIL UUIDs are skipped, as
	 * are UUIDs with no match or no selected enum. Example: a NIL UUID, an unknown UUID and one
	 * labelled A give "A, ", which is trimmed to "A".
	 */
	@Override
	public String getStringCalculationValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		
		if (selectedUuids.isEmpty()) {
			return "";
		}
		
		String lang = vElement.getDOMRootNode().getSelectedLanguage().getID();
		StringBuilder sb = new StringBuilder();
		for (UUID uuid : selectedUuids) {
			if (uuid == null || uuid.isNIL()) {
				continue;
			}
			EnumElement selectedEnum = vElement.getSelectedEnum();
			SelectableListElement selectedListElement = selectedEnum != null ? selectedEnum.findSelectedListElement(uuid) : null;
			if (selectedListElement != null) {
				sb.append(selectedListElement.getElementName(lang, "label")).append(", ");
			}
		}
		String toReturn = sb.toString();
		// nothing appended when no selected element could be resolved
		return toReturn.isEmpty() ? toReturn : toReturn.substring(0, toReturn.length() - 2);
	}

	@Override
	public String getStringDisplayValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		return getStringCalculationValue(iManager, vElement);
	}
	
	public List<UUID> getSelectedListElementUUIDList(){
		return selectedUuids;
	}

	@Override
	public List<UUID> getCalculationValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		return selectedUuids;
	}

	@Override
	public boolean setCalculationValue(List<UUID> value) {
		// Copying first matters when the caller passes this entry's own list, as returned by
		// getCalculationValue: clearing first would empty the source and lose every selection. A
		// null argument makes the ArrayList constructor throw NullPointerException.
		List<UUID> copy = new ArrayList<>(value);
		selectedUuids.clear();
		selectedUuids.addAll(copy);
		return true;
	}

	/**
	 * Builds a new list of identifiers in selection order and drops UUIDs that resolve to no
	 * element.
	 */
	@Override
	public List<String> getFormulaValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		List<String> list = new ArrayList<>();
		for (UUID uuid : selectedUuids) {
			EnumElement selectedEnum = vElement.getSelectedEnum();
			SelectableListElement selectedListElement = selectedEnum != null ? selectedEnum.findSelectedListElement(uuid) : null;
			if (selectedListElement != null) {
				list.add(selectedListElement.getIdentifier());
			}
		}
		return list;
	}

	/**
	 * Compares the UUID lists in order, so the same selections in another order are unequal, and
	 * hashCode uses the same list to stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
	    if (this == o) return true;
	    if (o == null || getClass() != o.getClass()) return false;
	    MultipleChoiceValueEntry that = (MultipleChoiceValueEntry) o;
	    return selectedUuids.equals(that.selectedUuids);
	}
	
	@Override
	public int hashCode() {
		   return selectedUuids.hashCode();
	}
}
