/*
 * Fills a list property with persistent node references to those children whose meta info ID is in
 * a configured set. The property key and the set come from one of five factories, and the private
 * constructor leaves those factories as the only way to create a handler. A conversion runs only
 * when the node has a module UUID and the property is still absent, the same absence test the
 * needsConversion predicate makes.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.UUID;
import ln.modeling.node.NodeID;

public class ChildrenToReferencesLegacyHandler implements IDENodeLegacyHandler {
	private final String propertyKey;
	/**
	 * These are the child node types turned into references; the dimension-attribute factory
	 * supplies two, each other factory supplies one.
	 */
	private final List<NodeID> nodeMetaInfoIDs;
	
	public static ChildrenToReferencesLegacyHandler createForJDBCDataModelTables() {
		return new ChildrenToReferencesLegacyHandler("propertyDataModelTables",
				Collections.singletonList(IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_TABLE_NODE));
	}

	public static ChildrenToReferencesLegacyHandler createForJDBCDataModelTableRelations() {
		return new ChildrenToReferencesLegacyHandler("propertyTableRelations",
				Collections.singletonList(IDENodeMetaInfo.NODE_ID_TABLE_RELATION_NODE));
	}

	public static ChildrenToReferencesLegacyHandler createForAnalysisServicesDataModel() {
		return new ChildrenToReferencesLegacyHandler("propertyDataModelCubes",
				Collections.singletonList(IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_CUBE_NODE));
	}

	public static ChildrenToReferencesLegacyHandler createForAnalysisServicesDimensionAttributes() {
		return new ChildrenToReferencesLegacyHandler("ASDimensionNodeAttributeList",
				Arrays.asList(IDENodeMetaInfo.NODE_ID_ELEMENT_ATTRIBUTE_NODE, IDENodeMetaInfo.NODE_ID_ATTRIBUTE_NODE));
	}

	public static ChildrenToReferencesLegacyHandler createForAnalysisServicesDimensionAttributeHierarachies() {
		return new ChildrenToReferencesLegacyHandler(
				"ASDimensionNodeAttributeHierarchies",
				Collections.singletonList(IDENodeMetaInfo.NODE_ID_ATTRIBUTE_HIERACHY_NODE));
	}

	private ChildrenToReferencesLegacyHandler(String propertyKey, List<NodeID> nodeMetaInfoIDs) {
		this.propertyKey = propertyKey;
		this.nodeMetaInfoIDs = nodeMetaInfoIDs;
	}

	public static Predicate<IDENodePropertiesContainer> needsConversion(String propertyKey) {
		// Only a null value counts as unconverted, so any stored list, even an empty one, ends
		// conversion.
		return data -> data.getValue(propertyKey) == null;
	}

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer data, IDEProjectContainer container) {
		UUID moduleUID = LegacyUtil.getModuleUUID(data);
		// Without a module UUID nothing is written, so needsConversion still reports the node
		// afterwards.
		if (moduleUID != null && data.getValue(propertyKey) == null) {
			// The children keep their order; when none match, an empty list is stored, which still
			// marks the node as converted.
			List children = data.getChildren().stream()
					.filter(child -> nodeMetaInfoIDs.contains(child.getNodeMetaInfoID()))
					.map(child -> LegacyUtil.buildPersistentNodeReference(child.getElementID(), moduleUID,
							child.getNodeMetaInfoID()))
					.collect(Collectors.toList());

			data.putValue(propertyKey,
					ReadableDataList
							.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(children))));
		}

	}

}
