/*
 * Ensures every column mapping of ten transformer node types carries a target identifier, and
 * removes it again on the backward step. The node's meta info ID picks the mapping list key, the
 * source column key and the target identifier key through three Switch helpers. Missing
 * identifiers come from a name-to-identifier map handed in by the caller, which computeIfAbsent
 * fills as new names appear. The same column name therefore gets the same identifier across all
 * nodes converted through that map, and change-output nodes also get a useOutputIdentifier flag.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Switch;
import ln.modeling.node.NodeID;

public class ColumnAlteringTransformerNodeLegacyHandler implements IDENodeLegacyHandler {

	/**
	 * These are the node types this handler covers, and getMappingListKey has a branch for each of
	 * the ten.
	 */
	public static List<NodeID> COLUMN_ALTERING_TRANSFORMERS = Collections.unmodifiableList(Arrays.asList(
			IDENodeMetaInfo.NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE,
			IDENodeMetaInfo.NODE_ID_INSERT_VARIABLE_TRANSFORMER_NODE,
			IDENodeMetaInfo.NODE_ID_INSERT_ELEMENT_ATTRIBUTE_TRANSFORMER_NODE,
			IDENodeMetaInfo.NODE_ID_INSERT_VALUE_TRANSFORMER_NODE,
			IDENodeMetaInfo.NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE, IDENodeMetaInfo.NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE,
			IDENodeMetaInfo.NODE_ID_XML_TRANSFORMER_NODE, IDENodeMetaInfo.NODE_ID_LOAD_ACCOUNT_LINES_TRANSFORMER_NODE,
			IDENodeMetaInfo.NODE_ID_LOAD_POSTING_LINES_TRANSFORMER_NODE,
			IDENodeMetaInfo.NODE_ID_LOAD_POSTING_TRANSFORMER_NODE));
	
	/**
	 * Shared with the caller and changed in place: each new name receives its identifier here, and
	 * later mappings reuse it.
	 */
	private final Map<Name, Identifier> columnMappingsByName;

	public ColumnAlteringTransformerNodeLegacyHandler(Map<Name, Identifier> columnMappingsByName) {
		this.columnMappingsByName = columnMappingsByName;
	}

	public static boolean needsConversion(IDENodePropertiesContainer data) {
		String key = getMappingListKey(data);
		ReadableDataList<ReadableDataMap<Text, Data>> list = (ReadableDataList<ReadableDataMap<Text, Data>>) data
				.getValue(key);
		
		// Uses the same list and identifier keys that the forward step fills.
		return list != null && list.map(PropertyMapDataUtil::unwrapPropertyMap).map(map -> map.get(getTargetIdentifierKey(data))).isPresent();
	}

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer data, IDEProjectContainer project) {
		String key = getMappingListKey(data);
		ReadableDataList<ReadableDataMap<Text, Data>> list = (ReadableDataList<ReadableDataMap<Text, Data>>) data
				.getValue(key);

		if (list != null) {
			List<Map<String, Data>> mappings = PropertyMapDataUtil.fromReadableDataList(list,
					innerMap -> PropertyMapDataUtil.unwrapPropertyMap(innerMap));

			// The names are taken once, before the loop; identifiers created in this call are
			// added in the loop, so two names that yield the same base identifier get distinct ones.
			List<String> existingNames = columnMappingsByName.values().stream().map(id -> id.stringValue()).collect(Collectors.toCollection(ArrayList::new));

			for (Map<String, Data> mapping : mappings) {
				String outputColumnKey = getTargetIdentifierKey(data);
				// Mappings that already have an identifier are kept as they are, so rerunning the
				// step touches only the missing ones.
				if (mapping.get(outputColumnKey) == null) {
					Name name = (Name) mapping.get(getSourceColumnKey(data));
					// If the map already holds a name such as Amount, its identifier is reused;
					// otherwise createUniqueIdentifier gets Amount and existingNames, and the
					// result is stored for later mappings with the same name.
					Identifier identifier = columnMappingsByName.computeIfAbsent(name,
							n -> InternalIDEUtil.createUniqueIdentifier(n, existingNames));
					// Makes identifiers from earlier mappings in this call visible to the next
					// createUniqueIdentifier call; a reused identifier may be added twice.
					existingNames.add(identifier.stringValue());
					mapping.put(outputColumnKey, identifier);
				}
				
				// Only change-output nodes get this flag, and an existing value is never replaced.
				if(data.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE) && !mapping.containsKey("useOutputIdentifier")) {
					mapping.put("useOutputIdentifier", Bool.FALSE);
				}
			}

			// The changes above are stored only by writing the rebuilt list back under the same
			// key.
			data.putValue(key, ReadableDataList.valueOf(IList
					.ofAll(JdkCollectionBridge.asYdkObjectIterable(mappings).map(PropertyMapDataUtil::wrapPropertyMap))));

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer data, IDEProjectContainer project) {
		String key = getMappingListKey(data);

		ReadableDataList<ReadableDataMap<Text, Data>> list = (ReadableDataList<ReadableDataMap<Text, Data>>) data
				.getValue(key);

		if (list != null) {
			List<Map<String, Data>> mappings = PropertyMapDataUtil.fromReadableDataList(list,
					innerMap -> PropertyMapDataUtil.unwrapPropertyMap(innerMap));

			for (Map<String, Data> mapping : mappings) {
				// The target identifier is removed whether or not the forward step set it, and
				// columnMappingsByName is left unchanged.
				mapping.remove(getTargetIdentifierKey(data));
				if(data.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE)) {
					// This mirrors the forward step, which adds the flag only for change-output
					// nodes.
					mapping.remove("useOutputIdentifier");
				}
			}
			

			data.putValue(key, ReadableDataList.valueOf(IList
					.ofAll(JdkCollectionBridge.asYdkObjectIterable(mappings).map(PropertyMapDataUtil::wrapPropertyMap))));

		}
	}

	private static String getMappingListKey(IDENodePropertiesContainer data) {
		// Returns the property holding the mappings, for example xmlTransformerColumnMappingList
		// for an XML transformer node, or null for any other node type.
		return Switch.create(data.getNodeMetaInfoID())
				.when(IDENodeMetaInfo.NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE).then("changeOutputContainerList")
				.when(IDENodeMetaInfo.NODE_ID_INSERT_VARIABLE_TRANSFORMER_NODE).then("insertVariableTransformerInputToOutputMappingList")
				.when(IDENodeMetaInfo.NODE_ID_INSERT_ELEMENT_ATTRIBUTE_TRANSFORMER_NODE).then("insertElementAttributeTransformerInputToOutputMappingList")
				.when(IDENodeMetaInfo.NODE_ID_INSERT_VALUE_TRANSFORMER_NODE).then("insertValueTransformerInputToOutputMappingList")
				.when(IDENodeMetaInfo.NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE).then("columnToRowTargetColumnList")
				.when(IDENodeMetaInfo.NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE).then("rowToColumnTargetColumnList")
				.when(IDENodeMetaInfo.NODE_ID_XML_TRANSFORMER_NODE).then("xmlTransformerColumnMappingList")
				.when(IDENodeMetaInfo.NODE_ID_LOAD_ACCOUNT_LINES_TRANSFORMER_NODE).then("loadAccountLinesTransformerAccountRowColumns")
				.when(IDENodeMetaInfo.NODE_ID_LOAD_POSTING_LINES_TRANSFORMER_NODE).then("loadPostingLinesTransformerPostingLineColumns")
				.when(IDENodeMetaInfo.NODE_ID_LOAD_POSTING_TRANSFORMER_NODE).then("loadPostingTransformerPostingHeaderProperties")
			    .evaluate().orElse(null);
	}

	private static String getSourceColumnKey(IDENodePropertiesContainer data) {
		// Column-to-row and row-to-column nodes read the source name from columnName, and every
		// other type, the XML transformer included, uses outputColumn.
		return Switch.create(data.getNodeMetaInfoID())
				.when(IDENodeMetaInfo.NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE).then("columnName")
				.when(IDENodeMetaInfo.NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE).then("columnName")
				.defaultValue("outputColumn")
				.evaluate().get();
	}

	private static String getTargetIdentifierKey(IDENodePropertiesContainer data) {
		// Pairs with getSourceColumnKey: those same two types store the identifier under
		// columnIdentifier, and all others use outputIdentifier.
		return Switch.create(data.getNodeMetaInfoID())
				.when(IDENodeMetaInfo.NODE_ID_COLUMN_TO_ROW_TRANSFORMER_NODE).then("columnIdentifier")
				.when(IDENodeMetaInfo.NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE).then("columnIdentifier")
				.defaultValue("outputIdentifier")
				.evaluate().get();
	}
}
