/*
 * Moves RQL role-and-operations nodes between format versions by renaming one property and adding
 * or removing namespace wrappers for selected children. The factory used for a node kind fixes
 * which child meta info IDs are wrapped. convertToNextVersion renames the property, wraps each
 * matching child through LegacyUtil and puts the wrapper IDs at the front of childrenList.
 * convertToPreviousVersion renames the property back and drops wrapper children together with
 * their IDs.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.UUID;
import ln.modeling.node.NodeID;

public class RQLRoleOperationsNodeLegacyHandler implements IDENodeLegacyHandler {

	private static final String KEY_CONVERTED_PROPERTY = "propRolesAndOperationsList";
	private static final String KEY_OLD_PROPERTY = "propRolesAndOperationsListKey";

	/** Meta info IDs of the child nodes to wrap into namespace resources */
	private final List<NodeID> nodeIds;

	/**
	 * With an empty ID list no child ever matches, so conversion only renames the property and
	 * writes childrenList back unchanged.
	 */
	public static RQLRoleOperationsNodeLegacyHandler createForSingleton() {
		return new RQLRoleOperationsNodeLegacyHandler(Collections.emptyList());
	}

	public static RQLRoleOperationsNodeLegacyHandler createForClass() {
		return new RQLRoleOperationsNodeLegacyHandler(Collections.singletonList(IDENodeMetaInfo.NODE_ID_RQL_OBJECT_NODE));
	}

	public static RQLRoleOperationsNodeLegacyHandler createForObject() {
		return new RQLRoleOperationsNodeLegacyHandler(Arrays.asList(
		      IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE,
		      IDENodeMetaInfo.NODE_ID_RQL_SINGLETON,
		      IDENodeMetaInfo.NODE_ID_RQL_SERVICE_NODE
		));
	}

	public static boolean needsConversion(IDENodePropertiesContainer containerToVerify) {
		return containerToVerify.getValue(KEY_CONVERTED_PROPERTY) == null;
	}

	private RQLRoleOperationsNodeLegacyHandler(List<NodeID> nodeIds) {
		this.nodeIds = nodeIds;
	}

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {

		// The new key also serves as the converted marker, so a second run on the same container
		// does nothing.
		if (containerToConvert.getValue(KEY_CONVERTED_PROPERTY) == null) {

			// The old value is moved rather than copied, so the old key is gone afterwards.
			containerToConvert.putValue(KEY_CONVERTED_PROPERTY, containerToConvert.removeValue(KEY_OLD_PROPERTY));

			UUID moduleUUID = LegacyUtil.getModuleUUID(containerToConvert);
			if (moduleUUID != null) {
				List<IDENodePropertiesContainer> children = containerToConvert.getChildren();
				List<UUID> modelNodeChildren = PropertyMapDataUtil.fromReadableDataList(containerToConvert.getValue("childrenList"));

				// Walking backwards while inserting at index 0 keeps the wrappers in child order,
				// ahead of the existing entries. For children A, B, C where A and C match, C's
				// wrapper goes in first and then A's, giving [wA, wC, ...].
				for (int i = children.size() - 1; i >= 0; i--) {
					if (nodeIds.contains(children.get(i).getNodeMetaInfoID())) {
						modelNodeChildren.add(0, LegacyUtil.createNamespaceResourceWrapper(moduleUUID, containerToConvert, children.get(i)).getElementID());
					}
				}
				containerToConvert.putValue("childrenList", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(modelNodeChildren))));

			}
		}

	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {
		containerToConvert.putValue(KEY_OLD_PROPERTY, containerToConvert.removeValue(KEY_CONVERTED_PROPERTY));

		// Children are removed through the iterator, so the list can shrink while it is being
		// walked.
		Iterator<IDENodePropertiesContainer> iterator = containerToConvert.getChildren().iterator();
		List<UUID> modelNodeChildren = PropertyMapDataUtil.fromReadableDataList(containerToConvert.getValue("childrenList"));
		while (iterator.hasNext()) {
			IDENodePropertiesContainer child = iterator.next();
			// A child is dropped only when it is a namespace wrapper and its wrapped node ID is
			// listed in childrenList.
			if (IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE.equals(child.getNodeMetaInfoID()) && modelNodeChildren.contains((UUID) child.getValue("propertyWrappedNode.nodeID"))) {
				modelNodeChildren.remove(child.getElementID());
				iterator.remove();
			}
		}
		containerToConvert.putValue("childrenList", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(modelNodeChildren))));
	}
}
