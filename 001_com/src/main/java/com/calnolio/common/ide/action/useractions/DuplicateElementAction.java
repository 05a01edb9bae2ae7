/*
 * Explorer command that duplicates the selected nodes by copying and pasting them under their own
 * parents, as one compound action. The selection is grouped by parent node, and each group becomes
 * a DuplicateNodesAction that stores only dashboard data keys, so nodes are looked up again in the
 * tree whenever it runs. Each group builds copy-type clipboard content and delegates to the paste
 * action from PasteElementAction. That paste action handles undo and supplies the mapping from
 * original UUIDs to the keys of the copies. After all groups have run, the compound action uses
 * those mappings to make the copy of the current node current and to select the copies.
 */
package com.calnolio.common.ide.action.useractions;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.CopyNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.nodes.util.ObjectContainer;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_binding.ObservableValue;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default implementation for duplicating nodes on the dashboard.
 */
public class DuplicateElementAction extends AbstractExplorerIDEActionListener {

	/** the action key */
	public static final String ACTION_KEY = "ACTION_DUPLICATE_ELEMENT";

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The context in which this action works.
	 */
	public DuplicateElementAction(IDEContext context) {
		super(context, ACTION_KEY, Symbol.COPY_16);
	}

	/**
	 * Executes the duplication of the given nodes.
	 * 
	 * @param nodes
	 *            The list of {@link IDENode}s to be duplicated.
	 */
	@Override
	protected void executeAction(List<? extends IDENode> nodes) {
		// The rule is checked again at execution against the project language level, so a call
		// with a list that cannot be duplicated does nothing.
		if (IDENodeHelper.canDuplicate(getIDEContext().getIDEPanel().getProjectLanguageLevel(), nodes)) {
			IDEContext context = getIDEContext();
			IDEAction action = new DuplicateNodesCompoundAction(context, nodes);
			context.getActionHandler().executeAction(context, action);
		}
	}

	@NotNull
	@Override
	public UIText getShortDescription() {
		return DE("Element duplizieren");
	}

	@Override
	public UIText getLongDescription() {
		return DE("Dupliziert das aktuelle fokussierte Element.");
	}

	@NotNull
	@Override
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.emptyList();
	}

	@Override
	protected void update(ObservableValue<List<? extends IDENode>> observable,
			@Nullable List<? extends IDENode> oldValue, @Nullable List<? extends IDENode> newValue) {
		// A null or empty selection disables the action before canDuplicate is asked.
		boolean hasNodes = newValue != null && newValue.size() > 0;
		setEnabled(hasNodes && IDENodeHelper.canDuplicate(getIDEContext().getIDEPanel().
				getProjectLanguageLevel(), newValue));
	}

	/**
	 * Duplicates the given children of one parent node by pasting copies of them.
	 */
	private static class DuplicateNodesAction extends AbstractIDEAction {
		/**
		 * Keys rather than node references are kept; nodes are resolved through findIDENode on
		 * every execute.
		 */
		private final DashboardDataKey nodeKey;
		private final List<DashboardDataKey> childKeys;
		/**
		 * Set by execute and cleared by undo; prepareUndo, undo, resolveNodes and getNodeMapping
		 * need a preceding execute, because they dereference this field.
		 */
		private CopyNodeAction pasteAction;

		private DuplicateNodesAction(AbstractIDENode node, List<IDENode> children) {
			nodeKey = node.createDashboardDataKey();
			childKeys = children.stream().map(
					IDENode::createDashboardDataKey).collect(Collectors.toList());
			// The debug text names the children and their parent, e.g. DUPLICATE [a, b] on parent
			// 'p'.
			setDebugString(String.format("DUPLICATE %s on parent '%s'",
					Arrays.toString(children.stream().map(IDENode::getName).toArray()), node.getName()));
		}

		@Override
		public void execute(IDEContext context) {
			// Children whose key no longer resolves are dropped, so only nodes that still exist
			// are copied.
			List<IDENode> children = childKeys.stream()
					.map(key -> (IDENode) findIDENode(context, key)).filter(Objects::nonNull).collect(Collectors.toList());
			IDENodeClipboardContent clipboardContent = new IDENodeClipboardContent(context, IDENodeClipboardContent.TYPE_COPY, children);
			// The content is manifested before the paste action is created; the paste action
			// receives the content and its meta info through suppliers.
			clipboardContent.manifest();

			// The cast expects a copy-type clipboard to produce a CopyNodeAction; any other action
			// type would throw ClassCastException.
			pasteAction = (CopyNodeAction) PasteElementAction
					.createPasteAction(context, findIDENode(context, nodeKey), clipboardContent::getLocalMetaInfo,
							() -> clipboardContent);

			pasteAction.execute(context);
		}

		@Override
		public void prepareUndo(IDEContext context) {
			pasteAction.prepareUndo(context);
		}

		@Override
		public void undo(IDEContext context) {
			pasteAction.undo(context);
			pasteAction = null;
		}

		List<AbstractIDENode> resolveNodes(IDEContext context) {
			// Each original child UUID goes through the paste mapping to the key of its copy,
			// which is then resolved; e.g. an original with UUID A mapped to key K yields the node
			// found for K.
			return childKeys.stream().map(DashboardDataKey::getNodeUUID).map(
					pasteAction.getNodeMapping()::get).map(
							key -> (AbstractIDENode) findIDENode(context, key)).collect(Collectors.toList());
		}

		Map<UUID, DashboardDataKey> getNodeMapping() {
			return pasteAction.getNodeMapping();
		}
	}

	/**
	 * Duplicates the nodes grouped by their parents and selects the copies afterwards.
	 */
	private static class DuplicateNodesCompoundAction extends CompoundAction {
		private final DashboardDataKey currentNodeKey;
		private final DashboardDataKey parentNodeKey;

		private DuplicateNodesCompoundAction(IDEContext context, List<? extends IDENode> nodes) {
			super();
			// The current node and its parent are captured as keys when the action is built; the
			// current node must be non-null and must have a parent.
			IDENode currentNode = context.getIDEPanel().propCurrentNode().get();
			currentNodeKey = currentNode.createDashboardDataKey();
			// This parent key later picks the group whose paste mapping holds the copy of the
			// current node.
			parentNodeKey = currentNode.getParent().createDashboardDataKey();

			// group by parent
			nodes.stream().collect(Collectors
					.groupingBy(IDENode::getParent, Collectors.mapping(IDENode.class::cast, Collectors.toList())))
					.forEach(
							(parentNode, children) -> addAction(
									new DuplicateNodesAction((AbstractIDENode) parentNode, children)));
		}

		@Override
		public void execute(IDEContext context) {
			// super.execute runs all grouped duplications first; the node mappings read below
			// exist only after that.
			super.execute(context);
			NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();
			IDERootNode rootNode = context.getIDEPanel().propRootNode().get();
			ObjectContainer<IDENode> currentNodeContainer = new ObjectContainer<>();
			List<IDENode> newSelection = new ArrayList<>();

			for (IDEAction action : getActions()) {
				DuplicateNodesAction duplicateAction = (DuplicateNodesAction) action;
				newSelection.addAll(duplicateAction.resolveNodes(context));
				// Only the group under the current node's parent can hold its copy, e.g. when the
				// current node is itself one of the duplicated children.
				if (duplicateAction.nodeKey.equals(parentNodeKey)) {
					currentNodeContainer.setValue(resolver.findNode(rootNode,
							duplicateAction.getNodeMapping().get(currentNodeKey.getNodeUUID())));
				}
			}
			// Requires that such a group exists, i.e. the current node's parent had children
			// duplicated.
			assert currentNodeContainer.hasValue();

			// Property updates are deferred to the Swing event thread; a single copy is shown only
			// as the current node, while several copies are also selected in the explorer.
			LNSwingUtilities.invokeLater(() -> {
				context.getIDEPanel().propCurrentNode().set(currentNodeContainer.getValue());

				if (newSelection.size() > 1) {
					context.getIDEPanel().getExplorerPerspective().setSelectedNodes(newSelection);
				}
			});
		}
	}

}
