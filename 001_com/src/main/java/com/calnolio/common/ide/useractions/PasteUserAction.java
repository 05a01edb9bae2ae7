package com.calnolio.common.ide.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.CopyNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.MoveNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class PasteUserAction extends IDEActionUserAction {

	private final AbstractIDENode targetNode;

	public PasteUserAction(IDEContext context, AbstractIDENode targetNode) {
		// Enabled state is computed from the clipboard at construction and is not refreshed
		// afterwards.
		super(context, UIText.DE("Einfügen (DE:Kopieren)"), Symbol.PASTE_16);

		this.setAccelerator(LNKeyStroke.PASTE);
		// Checks the targetNode parameter because the field is not assigned yet at this point.
		this.setEnabled(canPasteClipboard(context, IDENodeClipboardContent.getMetaInfo(), targetNode));

		this.targetNode = targetNode;
	}

	protected AbstractIDENode getNewParentNode() {
		return this.targetNode;
	}

	@Override
	protected IDEAction createIDEAction() {
		if (!IDENodeClipboardContent.isPresentInClipboard()) {
			return null;
		}
		IDENodeClipboardContent clipboard = IDENodeClipboardContent.fromClipboard();
		assert clipboard != null;

		// Copied content is pasted from serialized trees; cut content moves the existing nodes. Any
		// other type does nothing.
		switch (clipboard.getType()) {
		case IDENodeClipboardContent.TYPE_COPY: {
			return new CopyNodeAction(getUIContext(), clipboard.getSerializedTrees(), this.targetNode);
		}
		case IDENodeClipboardContent.TYPE_CUT: {
			// This value is not used below.
			IDENode oldRootNode = (IDENode) getUIContext().getIDEPanel().propRootNode().get();
			var action = new CompoundAction(CompoundAction.UndoOrder.INSERTION);

			// Nodes that cannot move here are skipped silently; if none qualify, an empty compound
			// action is returned.
			for (IDENode node : clipboard.getNodes(getUIContext())) {
				if (canMoveNodeHere((AbstractIDENode)node)) {
					action.addAction(new MoveNodeAction((AbstractIDENode) node, this.targetNode));
				}
			}
			return action;
		}
		}
		return null;
	}

	/**
	 * Returns whether the node type of target node can create nodes of each type
	 * represented by the given collection of node meta infos.
	 * 
	 * @param ids   meta IDs of node types that should be created by parent.
	 * @param node  target parent node
	 * @return true if it is possible to create all given meta infos.
	 */
	protected boolean parentSupportsChildren(Set<NodeID> ids, AbstractIDENode node) {
		Set<NodeID> newNodeMetaIds = IDENodeMetaInfo.getNewNodeMetaInfos(node, getUIContext().getIDEPanel().getProjectLanguageLevel())
				.stream()
				.map(IDENodeMetaInfo::getNodeID)
				.collect(Collectors.toSet());
		return ids.stream().allMatch(newNodeMetaIds::contains);
	}

	private boolean canPasteClipboard(IDEContext context, IDENodeClipboardContent.ClipboardMetaInfo meta, AbstractIDENode targetNode) {
		if (meta != null) {
			ProjectNode root = (ProjectNode) context.getIDEPanel().propRootNode().get();
			Function<DashboardDataKey, AbstractIDENode> keyResolver = k -> (AbstractIDENode) context
					.getExternalAccessManager()
					.getNodeResolver()
					.findNode(root, k);

			// A copy can be pasted into any project, but a move requires the clipboard to
			// come from this project.
			boolean sameProject = meta.getType() == IDENodeClipboardContent.TYPE_COPY || meta.isLocal(context);
			return sameProject && parentSupportsChildren(meta.getNodeMetaInfoIDs(), targetNode)
					&& meta.getMandatoryAncestorKeys()
					.stream()
					.map(keyResolver)
					.allMatch(n -> n != null && n.isAncestorOf(targetNode));
		}
		return false;
	}

	/**
	 * A node cannot move to its current parent, to itself, or into its own subtree; the loop walks
	 * from the target up to the root looking for the node.
	 */
	private boolean canMoveNodeHere(@NotNull AbstractIDENode node) {
		if (this.targetNode.equals(node.getParent())) {
			return false;
		}
		AbstractIDENode n = this.targetNode;
		while (n != null) {
			if (n.equals(node)) {
				return false;
			}
			n = n.getParent();
		}
		return true;
	}
}
