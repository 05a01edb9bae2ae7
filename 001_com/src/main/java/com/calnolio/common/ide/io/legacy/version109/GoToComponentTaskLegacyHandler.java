/*
 * Converts a legacy task node into a perform scene node under a new element ID. The parent's
 * childrenList is rewritten to the new ID first. Then the node's elementID and node ID are
 * replaced, the target component reference is removed, and the defaults produced by a
 * PerformSceneActionConfiguration with stage type SPECIFIC are copied onto the node. The backward
 * direction does nothing.
 */
package com.calnolio.common.ide.io.legacy.version109;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.PerformSceneActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.UUID;
import ln.modeling.node.NodeID;

/** Handler to change the type of GoToComponenentTask. */
public class GoToComponentTaskLegacyHandler implements IDENodeLegacyHandler {

	public static final NodeID NODE_ID_GO_TO_COMPONENT_TASK_NODE = IDENodeHelper.createLegacyNodeID(0x00fd);

	public static final String TARGET_COMPONENT = "keyTargetComponent";

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer,
			IDEProjectContainer projectContainer) {
		UUID oldElementID = nodeContainer.getElementID();
		// A new random UUID is used, and the old one is kept only to find this node's entry in the
		// parent list.
		UUID newElementID = DataUtils.createUUID();

		// Update element list of parent
		{
			// The node must have a parent container, because getValue is called on it directly.
			// The converted list is written back as a new ReadableDataList.
			IDENodePropertiesContainer parentContainer = nodeContainer.getParentContainer();
			ReadableDataList childrenList = (ReadableDataList) parentContainer.getValue("childrenList");
			List<Data> entries = PropertyMapDataUtil.fromReadableDataList(childrenList);
			// replaceAll swaps every occurrence of the old ID, so the child keeps its position
			// among its siblings.
			Collections.replaceAll(entries, oldElementID, newElementID);
			parentContainer.putValue("childrenList", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(entries))));
		}

		// Update element ID
		nodeContainer.putValue("elementID", (Data) newElementID);

		// change the node ID to a perform scene action node ID
		nodeContainer.replaceNodeID(IDENodeMetaInfo.NODE_ID_PERFORM_SCENE);

		// remove the target component node reference
		LegacyUtil.removeNodeReferenceFromMap(nodeContainer, TARGET_COMPONENT);

		// Put default values (target scene is nil)
		HashMap<String, Data> propertyMap = new HashMap<>();

		// The configuration is created with null and serves only to produce default property
		// values. Each key it fills overwrites the same key if it is already on the node.
		PerformSceneActionConfiguration performSceneConfiguration = new PerformSceneActionConfiguration(null);
		performSceneConfiguration.setStageType(SpecialActionTypes.StageType.SPECIFIC);

		performSceneConfiguration.fillPropertyMap(propertyMap);

		for (Map.Entry<String, Data> property : propertyMap.entrySet()) {
			nodeContainer.putValue(property.getKey(), property.getValue());
		}
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer,
			IDEProjectContainer projectContainer) {
	}
}
