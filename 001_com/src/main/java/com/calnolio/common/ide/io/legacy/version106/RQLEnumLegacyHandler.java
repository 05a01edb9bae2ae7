package com.calnolio.common.ide.io.legacy.version106;

import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

/**
 * Converts the old constant data structure representation. Previously, the values were stored per enum field
 * in a map keyed by entry ID; now each entry node stores its own map of values keyed by enum field UUID.
 */
public class RQLEnumLegacyHandler implements IDENodeLegacyHandler {

	private static final Text DATA_VALUE_MAP_KEY = Text.valueOf("dataValueMap");
	private static final Text UUID_KEY = Text.valueOf("uuid");

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		ReadableDataList<ReadableDataMap<Text, Data>> enumFieldList = nodeContainer.getValue("propEnumFieldList");
		assert enumFieldList != null;

		// The map is inverted. The outer key is the entry ID taken from each field's dataValueMap,
		// and the inner map goes from field uuid to value.
		Map<UUID, WMap<UUID, Data>> newMap = new HashMap<>();
		for (ReadableDataMap<Text, Data> enumField : enumFieldList) {
			ReadableDataMap<Data, Data> dataValueMap = (ReadableDataMap<Data, Data>) enumField.get(DATA_VALUE_MAP_KEY);
			for (RMap.Entry<Data, Data> entry : dataValueMap) {
				newMap
					  .computeIfAbsent((UUID) entry.key(), (k) -> WMap.of())
					  .inject((UUID) enumField.get(UUID_KEY), entry.value());
			}
		}

		// Iterates over a copy of the child list, so changes made to the children during the loop
		// cannot disturb the iteration.
		for (IDENodePropertiesContainer child : new ArrayList<>(nodeContainer.getChildren())) {
			// A child whose element ID appears in no field's dataValueMap gets an empty map.
			child.putValue("propConstantDataStructureEntries", ReadableDataMap.valueOf(ILinkedMap.ofAll(newMap.getOrDefault(child.getElementID(), WMap.of()))));
		}
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
	}

	/**
	 * True when a node has children but its first child lacks the new property. This lets the
	 * conversion run again on data already marked with the same version. Only the first child is
	 * checked.
	 */
	public static Predicate<IDENodePropertiesContainer> getSameVersionExecutionCondition() {
		return enumNode -> !enumNode.getChildren().isEmpty() &&
			enumNode.getChildren().get(0).getValue("propConstantDataStructureEntries") == null;
	}
}
