/*
 * Static helpers used by the legacy conversion handlers on trees of IDENodePropertiesContainer.
 * The tree helpers walk parent links, either to collect the package names above a node or to find
 * the element ID of the nearest module or project. The reference helpers store a node reference as
 * flat properties under "<name>.nodeID", "<name>.projectID" and "<name>.nodeMetaInfoID". They
 * fill, copy, rename, remove and test these key groups, so every helper must use the same three
 * suffixes.
 */
package com.calnolio.common.ide.io.legacy;

import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.PackageHolder;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

public class LegacyUtil {

	 /**
	  * Walks from the given container up through getParentContainer until it reaches null, and
	  * includes the start container itself. Each package node's "name" is inserted at index 0, so
	  * the result runs from the root downwards. For example, a node inside package b, which is
	  * inside package a, yields [a, b]. Containers that are not package nodes are skipped, and
	  * with no package above, the stream is empty.
	  */
	 public static Stream<PackageHolder> calcPathToRoot(IDENodePropertiesContainer nodeContainer) {
		  List<PackageHolder> packageHolders = new ArrayList<>();
		  IDENodePropertiesContainer currentContainer = nodeContainer;
		  while (currentContainer != null) {
				NodeID nmi = currentContainer.getNodeMetaInfoID();
				if (IDENodeMetaInfo.NODE_ID_PACKAGE_NODE.equals(nmi)) {
					 // The cast assumes that package nodes store their name as an Identifier.
					 packageHolders.add(0, new PathPackageHolder(IdentifierPath.valueOf((Identifier) currentContainer.getValue("name"))));
				}
				currentContainer = currentContainer.getParentContainer();
		  }
		  return packageHolders.stream();
	 }

    /**
     * Minimal PackageHolder that carries only a local path, so the result of calcPathToRoot can be
     * passed to code that expects PackageHolder values.
     */
    private static class PathPackageHolder implements PackageHolder {

        private final IdentifierPath path;

        private PathPackageHolder(IdentifierPath path) {
            this.path = path;
        }

        @Override
        public IdentifierPath getLocalPackagePath() {
            return path;
        }
    }

	 /**
	  * The ID and project keys are always written. The meta-info part is written only for a
	  * non-null nodeMetaInfoID, by delegating to NodeID.fillPropertiesMap with the
	  * "<valueName>.nodeMetaInfoID" prefix on the container's own properties map.
	  */
	 public static void fillNodeReferencePropertiesMap(IDENodePropertiesContainer container, String valueName, UUID nodeID, UUID projectID, NodeID nodeMetaInfoID) {
		  container.putValue(valueName + ".nodeID", nodeID);
		  container.putValue(valueName + ".projectID", projectID);
		  if (nodeMetaInfoID != null) {
				nodeMetaInfoID.fillPropertiesMap(container.getProperties(), valueName + ".nodeMetaInfoID");
		  }
	 }

	 /**
	  * Removes the same three keys that fillNodeReferencePropertiesMap and
	  * renameNodeReferenceProperty use.
	  */
	 public static void removeNodeReferenceFromMap(IDENodePropertiesContainer container, String valueName) {
		  container.removeValue(valueName + ".nodeID");
		  container.removeValue(valueName + ".projectID");
		  container.removeValue(valueName + ".nodeMetaInfoID");
	 }

	 /**
	  * Uses the same key layout as fillNodeReferencePropertiesMap, but with the fixed prefix
	  * "persistentRepresentation" in a fresh map, which PropertyMapDataUtil then wraps into a data
	  * map.
	  */
	 public static ReadableDataMap<Text, Data> buildPersistentNodeReference(UUID nodeID, UUID projectID, NodeID nodeMetaInfoID) {
		  Map<String, Data> result = new HashMap<>();
		  result.put("persistentRepresentation.nodeID", nodeID);
		  result.put("persistentRepresentation.projectID", projectID);
		  if (nodeMetaInfoID != null) {
				nodeMetaInfoID.fillPropertiesMap(result, "persistentRepresentation.nodeMetaInfoID");
		  }

		  return PropertyMapDataUtil.wrapPropertyMap(result);
	 }

	 /**
	  * Recurses towards the root and returns the "elementID" of the first container whose meta
	  * info is a ModuleNode or ProjectNode type. Containers with a null meta-info ID are skipped,
	  * and reaching the root without a match yields UUID.NIL.
	  */
	 public static UUID getModuleUUID(IDENodePropertiesContainer container) {
		  NodeID nmiID = container.getNodeMetaInfoID();
		  if (nmiID != null && (IDENodeMetaInfo.getNodeMetaInfo(nmiID).isOfType(ModuleNode.class) || IDENodeMetaInfo.getNodeMetaInfo(nmiID).isOfType(ProjectNode.class))) {
				return container.getValue("elementID");
		  }
		  IDENodePropertiesContainer parentContainer = container.getParentContainer();
		  return parentContainer != null ? getModuleUUID(parentContainer) : UUID.NIL;
	 }

	 /**
	  * The new namespace node copies the wrapped node's name and stores a "propertyWrappedNode"
	  * reference to it. The given module ID is stored as the project part of that reference.
	  */
	 public static IDENodePropertiesContainer createNamespaceResourceWrapper(UUID wappedNodeModuleID, IDENodePropertiesContainer parent, IDENodePropertiesContainer wrappedContainer) {
		  IDENodePropertiesContainer result = new IDENodePropertiesContainer(parent, IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE);
		  result.putValue("name", wrappedContainer.getValue("name"));
		  fillNodeReferencePropertiesMap(result, "propertyWrappedNode", wrappedContainer.getElementID(), wappedNodeModuleID, wrappedContainer.getNodeMetaInfoID());
		  return result;
	 }

	 /**
	  * Moves each of the three keys: the value that removeValue returns for the old key is stored
	  * under the new key, so the old keys are gone afterwards.
	  */
	 public static void renameNodeReferenceProperty(IDENodePropertiesContainer nodeContainer, String oldPropName, String newPropName) {
		  nodeContainer.putValue(newPropName + ".nodeID", nodeContainer.removeValue(oldPropName + ".nodeID"));
		  nodeContainer.putValue(newPropName + ".projectID", nodeContainer.removeValue(oldPropName + ".projectID"));
		  nodeContainer.putValue(newPropName + ".nodeMetaInfoID", nodeContainer.removeValue(oldPropName + ".nodeMetaInfoID"));
	 }

	 /**
	  * Same as renameNodeReferenceProperty, but the old keys stay in place.
	  */
	 public static void copyNodeReferenceProperty(IDENodePropertiesContainer nodeContainer, String oldPropName, String newPropName) {
		  nodeContainer.putValue(newPropName + ".nodeID", nodeContainer.getValue(oldPropName + ".nodeID"));
		  nodeContainer.putValue(newPropName + ".projectID", nodeContainer.getValue(oldPropName + ".projectID"));
		  nodeContainer.putValue(newPropName + ".nodeMetaInfoID", nodeContainer.getValue(oldPropName + ".nodeMetaInfoID"));
	 }

	 /**
	  * Presence is judged by the nodeID key alone.
	  */
	 public static boolean containsNodeReferenceProperty(IDENodePropertiesContainer nodeContainer, String nodeRefName) {
		  return nodeContainer.getValue(nodeRefName + ".nodeID") != null;
	 }
}
