package com.calnolio.common.ide;

import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.interfaces.LoyalNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.validation.NodeManager;
import com.calnolio.lisa.util.clipboard.ClipboardContent;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IDE nodes on the clipboard, copied (type 1) or cut (type 2). Built from live nodes, the content serializes them
 * (when {@link #manifest() manifested} or put on the clipboard); read from the clipboard, it holds the serialized
 * trees and the keys of the nodes, which only the IDE they came from can resolve.
 */
public class IDENodeClipboardContent extends ClipboardContent {

	/**
	 * These values are also the type handed to ClipboardContent and returned by getType.
	 */
	public static final byte TYPE_COPY = 1;
	public static final byte TYPE_CUT = 2;

	private static final DataFlavor NODE_FLAVOR = new DataFlavor(Payload.class, "IDE-Elemente");

	private final Payload payload;
	/**
	 * The live nodes of a content built in this IDE, <code>null</code> for a content read from the clipboard.
	 */
	@Nullable
	private final List<IDENode> nodes;

	/**
	 * @param context the IDE the nodes belong to.
	 * @param type 1 for copy, 2 for cut.
	 * @param nodes the nodes, each the root of a subtree.
	 */
	public IDENodeClipboardContent(@NotNull IDEContext context, byte type, @NotNull List<? extends IDENode> nodes) {
		// Keys, kinds and names are taken now, but the trees are serialized later, in manifest.
		// Kinds are a set, so three nodes of two kinds give two IDs while numberOfNodes is 3. The
		// node list is copied, so later changes to the caller's list don't reach this content.
		this(new Payload(new ClipboardMetaInfo(type, IDEVersion.getCurrentVersion(), context.getIDEPanel().getEditorUUID().encode(),
				nodes.stream().map(IDENode::getNodeMetaInfoID).collect(Collectors.toCollection(LinkedHashSet::new)),
				collectMandatoryAncestorKeys(nodes), nodes.size()),
				nodes.stream().map(IDENode::createDashboardDataKey).map(IDESerializationUtil::serializeDashboardDataKey)
						.collect(Collectors.toList()),
				nodes.stream().map(node -> node.getNodeName().stringValue()).collect(Collectors.joining("\n"))),
				new ArrayList<>(nodes));
	}

	private IDENodeClipboardContent(@NotNull Payload payload, @Nullable List<IDENode> nodes) {
		// Besides the node flavor, the content is also offered as plain text.
		super(payload.metaInfo.type, NODE_FLAVOR, payload, new DataFlavor[] { DataFlavor.stringFlavor });
		this.payload = payload;
		this.nodes = nodes;
	}

	/**
	 * @return the IDE node content on the system clipboard, <code>null</code> if there is none.
	 */
	@Nullable
	public static IDENodeClipboardContent fromClipboard() {
		Payload payload = readPayload();
		// A null node list marks a content read from the clipboard.
		return payload == null ? null : new IDENodeClipboardContent(payload, null);
	}

	/**
	 * @return the meta info of the IDE node content on the system clipboard, <code>null</code> if there is none.
	 */
	@Nullable
	public static ClipboardMetaInfo getMetaInfo() {
		Payload payload = readPayload();
		return payload == null ? null : payload.metaInfo;
	}

	public static boolean isPresentInClipboard() {
		try {
			// Without a display, or while another application holds the clipboard, this counts as
			// no node content.
			return Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(NODE_FLAVOR);
		} catch (HeadlessException | IllegalStateException e) {
			return false;
		}
	}

	/**
	 * @return the meta info of a content built from the nodes of this IDE, <code>null</code> for a content read from
	 * the clipboard.
	 */
	@Nullable
	public ClipboardMetaInfo getLocalMetaInfo() {
		return nodes == null ? null : payload.metaInfo;
	}

	/**
	 * @return 1 for copy, 2 for cut.
	 */
	@Override
	public byte getType() {
		return payload.metaInfo.type;
	}

	public boolean isCopy() {
		return payload.metaInfo.type == TYPE_COPY;
	}

	public boolean isCut() {
		return payload.metaInfo.type == TYPE_CUT;
	}

	/**
	 * Serializes the nodes as they are now; later changes of the nodes don't change this content.
	 */
	public void manifest() {
		// Serializes at most once; later calls keep the first snapshot. A content read from the
		// clipboard already carries its trees.
		if (payload.serializedTrees == null && nodes != null) {
			payload.serializedTrees = nodes.stream()
					.map(node -> IDESerializationUtil.serializeTree(node, IDEVersion.getCurrentVersion()))
					.collect(Collectors.toList());
		}
	}

	/**
	 * @return the serialized subtrees of the nodes.
	 */
	@NotNull
	public List<IDESerializedTree> getSerializedTrees() {
		manifest();
		// Empty when there was nothing to serialize.
		return payload.serializedTrees == null ? Collections.emptyList() : payload.serializedTrees;
	}

	/**
	 * @return the nodes: the live ones of a content built here, else those of the content's keys the context
	 * resolves.
	 */
	@NotNull
	public List<IDENode> getNodes(@NotNull IDEContext context) {
		if (nodes != null) {
			// Returns the held list itself, not a copy.
			return nodes;
		}
		// The root node must be a ProjectNode. Keys the resolver can't find are dropped, so the
		// list can be shorter than getNumberOfNodes.
		ProjectNode project = (ProjectNode) context.getIDEPanel().propRootNode().get();
		return payload.nodeKeys.stream()
				.map(IDESerializationUtil::createDashboardDataKeyFromSerializedForm)
				.map(key -> (IDENode) context.getExternalAccessManager().getNodeResolver().findNode(project, key))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	/**
	 * Serializes the nodes and puts them on the system clipboard; the node manager is told when other content
	 * replaces them.
	 */
	public void toClipboard(@NotNull NodeManager nodeManager) {
		// Serialized before it is handed over, so the clipboard carries the trees and not only
		// keys.
		manifest();
		super.toClipboard(nodeManager);
	}

	@Nullable
	private static Payload readPayload() {
		try {
			Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (contents != null && contents.isDataFlavorSupported(NODE_FLAVOR)) {
				// The flavor is bound to the Payload class, so the data is a Payload.
				return (Payload) contents.getTransferData(NODE_FLAVOR);
			}
		} catch (HeadlessException | IllegalStateException | UnsupportedFlavorException | IOException e) {
			// no clipboard, busy or changed meanwhile: no node content
		}
		return null;
	}

	/**
	 * The keys of the owners the loyal nodes among the nodes and their descendants belong to, as far as the owners
	 * aren't copied along: a paste must go below them.
	 */
	private static List<Map<String, String>> collectMandatoryAncestorKeys(List<? extends IDENode> nodes) {
		Set<IDENode> owners = new LinkedHashSet<>();
		for (IDENode node : nodes) {
			collectLoyaltyOwners(node, owners);
		}
		// Owners inside a copied subtree travel along and are dropped. For example, if A is copied
		// and its loyal child B belongs to A, no key is kept; if B belongs to C outside the copy,
		// C's key is kept.
		owners.removeIf(owner -> nodes.stream().anyMatch(node -> isAncestorOrSelf(node, owner)));
		return owners.stream().map(IDENode::createDashboardDataKey).map(IDESerializationUtil::serializeDashboardDataKey)
				.collect(Collectors.toList());
	}

	private static void collectLoyaltyOwners(IDENode node, Set<IDENode> owners) {
		// Only loyal nodes that have an owner add one. The whole subtree is searched.
		if (node instanceof LoyalNode && ((LoyalNode) node).isLoyal() && ((LoyalNode) node).getLoyaltyOwner() != null) {
			owners.add(((LoyalNode) node).getLoyaltyOwner());
		}
		Iterator<? extends IDENode> children = node.getChildrenIterator();
		while (children.hasNext()) {
			collectLoyaltyOwners(children.next(), owners);
		}
	}

	private static boolean isAncestorOrSelf(IDENode ancestor, IDENode node) {
		for (IDENode current = node; current != null; current = current.getParent()) {
			// Compared with equals, not by identity.
			if (current.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * What is put on the clipboard.
	 */
	private static final class Payload implements Serializable {
		private static final long serialVersionUID = 1L;

		private final ClipboardMetaInfo metaInfo;
		private final List<Map<String, String>> nodeKeys;
		private final String nodeNames;
		/**
		 * Not final: filled in by manifest and carried along when the payload is serialized.
		 */
		private List<IDESerializedTree> serializedTrees;

		private Payload(ClipboardMetaInfo metaInfo, List<Map<String, String>> nodeKeys, String nodeNames) {
			this.metaInfo = metaInfo;
			this.nodeKeys = nodeKeys;
			this.nodeNames = nodeNames;
		}

		/**
		 * The names of the nodes, one per line: the text form of the content.
		 */
		@Override
		public String toString() {
			return nodeNames;
		}
	}

	/**
	 * What a paste needs to know of clipboard content before reading it.
	 */
	public static final class ClipboardMetaInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private final byte type;
		private final IDEVersion ideVersion;
		private final String sourceEditorID;
		private final Set<NodeID> nodeMetaInfoIDs;
		private final List<Map<String, String>> mandatoryAncestorKeys;
		private final int numberOfNodes;

		private ClipboardMetaInfo(byte type, IDEVersion ideVersion, String sourceEditorID, Set<NodeID> nodeMetaInfoIDs,
				List<Map<String, String>> mandatoryAncestorKeys, int numberOfNodes) {
			this.type = type;
			this.ideVersion = ideVersion;
			this.sourceEditorID = sourceEditorID;
			this.nodeMetaInfoIDs = nodeMetaInfoIDs;
			this.mandatoryAncestorKeys = mandatoryAncestorKeys;
			this.numberOfNodes = numberOfNodes;
		}

		/**
		 * @return 1 for copy, 2 for cut.
		 */
		public byte getType() {
			return type;
		}

		/**
		 * @return the version of the IDE the content was made with.
		 */
		public IDEVersion getIDEVersion() {
			return ideVersion;
		}

		/**
		 * @return the kinds of the copied nodes.
		 */
		@NotNull
		public Set<NodeID> getNodeMetaInfoIDs() {
			// A read-only view of the held set.
			return Collections.unmodifiableSet(nodeMetaInfoIDs);
		}

		/**
		 * @return the keys of the nodes a paste must go below (owners of loyal nodes that aren't copied along).
		 */
		@NotNull
		public List<DashboardDataKey> getMandatoryAncestorKeys() {
			// Turned back into keys on every call.
			return mandatoryAncestorKeys.stream().map(IDESerializationUtil::createDashboardDataKeyFromSerializedForm)
					.collect(Collectors.toList());
		}

		public int getNumberOfNodes() {
			return numberOfNodes;
		}

		/**
		 * @return whether the content comes from the IDE of the context.
		 */
		public boolean isLocal(@NotNull IDEContext context) {
			// Compares the encoded editor UUIDs.
			return sourceEditorID.equals(context.getIDEPanel().getEditorUUID().encode());
		}
	}
}
