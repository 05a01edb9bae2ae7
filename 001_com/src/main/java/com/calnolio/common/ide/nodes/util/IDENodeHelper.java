package com.calnolio.common.ide.nodes.util;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.interfaces.LoyalNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.num.Int32;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks and helpers on IDE nodes used by the user actions: what may be created, deleted, duplicated, copied and
 * seen where, and the node IDs of legacy files.
 */
public final class IDENodeHelper {

	/**
	 * The service identifier of node IDs of legacy node types that no service registers any more.
	 */
	private static final String LEGACY_SERVICE_IDENTIFIER = "Legacy";

	private IDENodeHelper() {
	}

	/**
	 * Whether the node exists and may be changed in the context.
	 */
	public static boolean isWritable(@NotNull IDEContext context, @Nullable IDENode node) {
		return node != null && node.isWritable(context);
	}

	/**
	 * Whether at least one kind of node may be created below the parent (in the given location, or in any location
	 * for <code>null</code>) at the project's language level.
	 */
	public static boolean canAddChildNodes(@NotNull IDEContext context, @Nullable IDENode parent,
			@Nullable NodeLocation nodeLocation) {
		// The project's language level decides which kinds count, so an empty list of kinds means
		// nothing can be added.
		return isWritable(context, parent) && !IDENodeMetaInfo.getNewNodeMetaInfos(parent, parent,
				context.getIDEPanel().getProjectLanguageLevel(), nodeLocation).isEmpty();
	}

	/**
	 * Whether the nodes may be deleted: none is a root, and both each node and its parent may be changed.
	 */
	public static boolean canDelete(@NotNull IDEContext context, @NotNull List<? extends IDENode> nodes) {
		// An empty list gives true here, unlike canDuplicate.
		return nodes.stream().allMatch(node -> node.getParent() != null && node.isWritable(context)
				&& node.getParent().isWritable(context));
	}

	/**
	 * Whether the nodes may be duplicated, that is whether each node's parent takes another node of its kind at the
	 * language level.
	 */
	public static boolean canDuplicate(@NotNull IDEVersion languageLevel, @NotNull List<? extends IDENode> nodes) {
		// Each node is checked on its own against its own parent.
		return !nodes.isEmpty() && nodes.stream().allMatch(node -> node.getParent() != null
				&& parentSupportsChildren(languageLevel, Set.of(node.getNodeMetaInfoID()), node.getParent()));
	}

	/**
	 * Whether the parent takes nodes of each of the given kinds at the language level.
	 */
	public static boolean parentSupportsChildren(@NotNull IDEVersion languageLevel, @NotNull Collection<NodeID> nodeMetaInfoIDs,
			@NotNull IDENode parent) {
		// An empty collection of kinds gives true.
		Set<NodeID> allowed = IDENodeMetaInfo.getNewNodeMetaInfos(parent, languageLevel).stream()
				.map(IDENodeMetaInfo::getNodeID).collect(Collectors.toSet());
		return allowed.containsAll(nodeMetaInfoIDs);
	}

	/**
	 * Whether no node of the list is an ancestor of another node of the list (or contained twice).
	 */
	public static boolean listDoesNotContainRelatives(@NotNull List<? extends IDENode> nodes) {
		for (IDENode node : nodes) {
			for (IDENode other : nodes) {
				// This compares identity, while isAncestorOrSelf uses equals, so two equal but
				// distinct nodes already fail here.
				if (node != other && isAncestorOrSelf(node, other)) {
					return false;
				}
			}
		}
		// Catches the same instance listed twice, which the identity check above skips.
		return nodes.size() == nodes.stream().distinct().count();
	}

	/**
	 * Whether the node or one of its descendants is loyal to an owner that the selection doesn't take along: such a
	 * node can't leave its owner.
	 */
	public static boolean isLoyalOrHasLoyalDescendants(@NotNull List<? extends IDENode> selection, @NotNull IDENode node) {
		// A loyal node settles the answer for its subtree; its descendants are not visited. A
		// loyal node without an owner always counts.
		if (node instanceof LoyalNode && ((LoyalNode) node).isLoyal()) {
			IDENode owner = ((LoyalNode) node).getLoyaltyOwner();
			return selection.stream().noneMatch(selected -> owner != null && isAncestorOrSelf(selected, owner));
		}
		Iterator<? extends IDENode> children = node.getChildrenIterator();
		while (children.hasNext()) {
			if (isLoyalOrHasLoyalDescendants(selection, children.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The node to turn to when the nodes are gone: the nearest older sibling of the first node that isn't one of
	 * the nodes, else its parent (or the parent's, if the parent is one of the nodes too).
	 */
	@Nullable
	public static IDENode getOlderSiblingOrParent(@NotNull List<? extends IDENode> nodes) {
		// The list must not be empty. Only the first node's position counts, not the order of the
		// others.
		IDENode node = nodes.get(0);
		IDENode parent = node.getParent();
		while (parent != null) {
			List<? extends IDENode> siblings = parent.getChildren();
			// Example: with children A, B, C and nodes [C, B], B is skipped and A is returned. If
			// the node is not found, indexOf gives -1 and the loop does not run.
			for (int i = siblings.indexOf(node) - 1; i >= 0; i--) {
				if (!nodes.contains(siblings.get(i))) {
					return siblings.get(i);
				}
			}
			if (!nodes.contains(parent)) {
				return parent;
			}
			node = parent;
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * The node whose detail panel shows the given node: the node itself if it is part of the project structure,
	 * else the nearest ancestor that is (a content node such as a method is shown in its class).
	 */
	@Nullable
	public static AbstractIDENode getEndNodeOfStructurePath(@Nullable AbstractIDENode node) {
		// A root node is returned even if its location is CONTENT.
		while (node != null && node.getParent() != null && node.getNodeLocation() == NodeLocation.CONTENT) {
			node = node.getParent();
		}
		return node;
	}

	/**
	 * The least visibility the node needs to be seen from the owner: {@link Visibility#PACKAGE} within the same
	 * package, {@link Visibility#PROJECT} within the same module, {@link Visibility#REPOSITORY} within the same
	 * project tree and {@link Visibility#PUBLIC} else.
	 */
	@NotNull
	public static Visibility getVisibilityScope(@NotNull AbstractIDENode owner, @NotNull AbstractIDENode node) {
		// Checks run from the narrowest scope to the widest, and the first match wins.
		PackageNode ownerPackage = owner.getAncestorOfClass(PackageNode.class);
		if (ownerPackage != null && ownerPackage.equals(node.getAncestorOfClass(PackageNode.class))) {
			return Visibility.PACKAGE;
		}
		ModuleNode ownerModule = owner.getAncestorOfClass(ModuleNode.class);
		if (ownerModule != null && ownerModule.equals(node.getAncestorOfClass(ModuleNode.class))) {
			return Visibility.PROJECT;
		}
		if (owner.getRootNode() != null && owner.getRootNode().equals(node.getRootNode())) {
			return Visibility.REPOSITORY;
		}
		return Visibility.PUBLIC;
	}

	/**
	 * Whether the node may be seen (referenced) from the owner; nodes of fixed visibility are seen everywhere.
	 */
	public static boolean isVisible(@NotNull AbstractIDENode owner, @NotNull AbstractIDENode node) {
		// A larger ordinal is read as a wider visibility, so the result depends on the order in
		// which Visibility is declared.
		return node.getVisibility() == null
				|| node.getVisibility().ordinal() >= getVisibilityScope(owner, node).ordinal();
	}

	/**
	 * The kinds (node meta info IDs) of the nodes.
	 */
	@NotNull
	public static Set<NodeID> toNodeMetaInfo(@NotNull List<? extends IDENode> nodes) {
		// Keeps the order in which kinds first appear and drops repeats.
		return nodes.stream().map(IDENode::getNodeMetaInfoID).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Reads the node ID stored under the key (see {@link NodeID#fillPropertiesMap(Map, String)}); the number of a
	 * legacy file is turned into its node ID.
	 *
	 * @return the node ID, <code>null</code> if none is stored.
	 */
	@Nullable
	public static <T> NodeID initByPropertiesMap(@NotNull Map<String, ? super T> properties, @NotNull String key) {
		Object value = properties.get(key);
		// Legacy files store a plain number under the key, as Int32 or Integer. Otherwise two
		// entries are read, key.serviceID and key.localID.
		if (value instanceof Int32) {
			return createLegacyNodeID(((Int32) value).intValue());
		}
		if (value instanceof Integer) {
			return createLegacyNodeID((Integer) value);
		}
		Object service = properties.get(key + ".serviceID");
		Object localID = properties.get(key + ".localID");
		// Once a service is stored, the local ID must be an Int32.
		return service == null ? null : NodeID.valueOf(service.toString(), ((Int32) localID).intValue());
	}

	/**
	 * The node ID of the node type a legacy file numbers with the given code: the registered node type with that
	 * number, or a legacy node ID if no service registers the number any more.
	 */
	@NotNull
	public static NodeID createLegacyNodeID(int legacyCode) {
		NodeID registered = IDENodeMetaInfo.findNodeMetaInfoByLegacyID(legacyCode);
		// The node ID falls back to the "Legacy" service with the same number.
		return registered != null ? registered : NodeID.valueOf(LEGACY_SERVICE_IDENTIFIER, legacyCode);
	}

	/**
	 * Compares with equals, and the node itself counts as its own ancestor.
	 */
	private static boolean isAncestorOrSelf(@NotNull IDENode ancestor, @Nullable IDENode node) {
		while (node != null) {
			if (node.equals(ancestor)) {
				return true;
			}
			node = node.getParent();
		}
		return false;
	}
}
