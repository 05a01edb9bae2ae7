package com.calnolio.lisa.util.rest;

import java.util.IdentityHashMap;
import java.util.Map;

import com.calnolio.lisa.report.SimpleTableReport;

import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.DataStructureEntry;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.rest.DataStructureExampleBuilder}: shows how a data
 * structure of a REST service looks, as an example XML document and as a table of its entries. An entry whose content is
 * a data structure itself is shown with that structure's entries below it (a structure met again on the way is not
 * repeated); a list entry is shown twice in the XML example.
 */
public final class DataStructureExampleBuilder {

	private DataStructureExampleBuilder() {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.util.rest.DataStructureExampleBuilder.ContentProvider}: the contents of entries. */
	public interface ContentProvider<T> {

		/** Whether the entry's content type is set. */
		boolean hasContentType(T entry);

		/** The data structure the entry holds, or null if it holds a simple value. */
		DataStructureEntriesProvider getInternalDataStructure(T entry);
	}

	/** An example XML document of the data structure: an element per entry, named after it, with its content type as text. */
	public static <T> String createXMLString(DataStructureEntriesProvider structure, ContentProvider<T> contentProvider) {
		LNElement root = new LNElement("DataStructure");
		fillXML(root, structure, contentProvider, new IdentityHashMap<>());
		return XMLUtil.transformXMLElementToString(root);
	}

	/** The entries as a table: path, content type, list, and what creating, reading and updating require. */
	public static <T> SimpleTableReport createSimpleTableReport(DataStructureEntriesProvider structure,
			ContentProvider<T> contentProvider) {
		SimpleTableReport report = new SimpleTableReport();
		report.addFixedRightColumn(UIText.DE("Nr."));
		report.addLeftColumn(UIText.DE("Name"));
		report.addLeftColumn(UIText.DE("Typ"));
		report.addLeftColumn(UIText.DE("Liste"));
		report.addLeftColumn(UIText.DE("Anlegen"));
		report.addLeftColumn(UIText.DE("Lesen"));
		report.addLeftColumn(UIText.DE("Ändern"));
		fillReport(report, "", structure, contentProvider, new IdentityHashMap<>());
		return report;
	}

	private static <T> void fillXML(LNElement parent, DataStructureEntriesProvider structure, ContentProvider<T> contentProvider,
			Map<DataStructureEntriesProvider, Boolean> visited) {
		visited.put(structure, Boolean.TRUE);
		for (DataStructureEntry entry : structure.getDataStructureEntries()) {
			String name = LNElement.checkAttributeName(entry.getCurrentName()) == null ? entry.getCurrentName() : "Entry";
			for (int i = 0; i < (entry.isArray() ? 2 : 1); i++) {
				LNElement element = new LNElement(name);
				DataStructureEntriesProvider inner = innerStructure(entry, contentProvider);
				if (inner != null) {
					if (!visited.containsKey(inner)) {
						fillXML(element, inner, contentProvider, visited);
					}
				} else {
					element.setText(contentText(entry, contentProvider));
				}
				parent.addChild(element);
			}
		}
		visited.remove(structure);
	}

	private static <T> void fillReport(SimpleTableReport report, String prefix, DataStructureEntriesProvider structure,
			ContentProvider<T> contentProvider, Map<DataStructureEntriesProvider, Boolean> visited) {
		visited.put(structure, Boolean.TRUE);
		for (DataStructureEntry entry : structure.getDataStructureEntries()) {
			String path = prefix + entry.getCurrentName();
			DataStructureEntriesProvider inner = innerStructure(entry, contentProvider);
			report.addRow().addRowIndex().addValue(path).addValue(contentText(entry, contentProvider))
					.addValue(entry.isArray() ? "ja" : "nein").addValue(String.valueOf(entry.getCreateOperationRequirement()))
					.addValue(String.valueOf(entry.getReadOperationRequirement()))
					.addValue(String.valueOf(entry.getUpdateOperationRequirement()));
			if (inner != null && !visited.containsKey(inner)) {
				fillReport(report, path + ".", inner, contentProvider, visited);
			}
		}
		visited.remove(structure);
	}

	@SuppressWarnings("unchecked")
	private static <T> DataStructureEntriesProvider innerStructure(DataStructureEntry entry, ContentProvider<T> contentProvider) {
		return contentProvider.hasContentType((T) entry) ? contentProvider.getInternalDataStructure((T) entry) : null;
	}

	@SuppressWarnings("unchecked")
	private static <T> String contentText(DataStructureEntry entry, ContentProvider<T> contentProvider) {
		return contentProvider.hasContentType((T) entry) ? String.valueOf(entry.getContentValueType()) : "";
	}
}
