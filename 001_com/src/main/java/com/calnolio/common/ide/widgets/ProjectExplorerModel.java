package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.StructureChangeContext;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

/**
 * The tree of a project's nodes: the structure nodes, and with content also the content nodes below them. It follows
 * the changes of the tree while active; the root and its children are shown expanded.
 */
public class ProjectExplorerModel extends AbstractLNTreeTableViewModel implements LNTreeTableExpansionController {

	private final boolean withContent;
	/**
	 * A single listener instance is kept so that stopListening removes exactly the object that was
	 * added. Any structure change rebuilds the whole tree.
	 */
	private final Consumer<StructureChangeContext> structureChangeListener = context -> fireTreeTableTotalReset();
	@Nullable
	private AbstractIDENode listenedRoot;

	/**
	 * @param root the root of the tree, may be <code>null</code>.
	 * @param withContent whether the content nodes are shown too, not only the structure.
	 */
	public ProjectExplorerModel(@Nullable AbstractIDENode root, boolean withContent) {
		super(root);
		this.withContent = withContent;
	}

	/**
	 * Shows the tree of another root.
	 */
	public void setNewRootNode(@Nullable AbstractIDENode root) {
		// The listener sits on the root itself, so it has to move from the old root to the new
		// one. An inactive model has no listener to move.
		boolean active = isActive();
		if (active) {
			stopListening();
		}
		setRoot(root);
		if (active) {
			startListening();
		}
		// The view is rebuilt for the new root whether or not the model is active.
		fireTreeTableTotalReset();
	}

	/**
	 * Shows no tree.
	 */
	public void clear() {
		setNewRootNode(null);
	}

	@Override
	public void activate() {
		super.activate();
		// While inactive no changes were followed, so the view is rebuilt from the current tree.
		startListening();
		fireTreeTableTotalReset();
	}

	@Override
	public void deactivate() {
		super.deactivate();
		stopListening();
	}

	@Override
	public Object getParent(Object node) {
		return ((AbstractIDENode) node).getParent();
	}

	@Override
	public Object getChild(Object parent, int index) {
		return children(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		// A parent that is not an AbstractIDENode, including null, counts as having no children.
		return parent instanceof AbstractIDENode ? children(parent).size() : 0;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return children(parent).indexOf(child);
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getColumnLabelRowCount() {
		return 0;
	}

	@Override
	public Object getColumnLabel(int labelRow, int column) {
		return null;
	}

	/**
	 * The node is the value of its tree column.
	 */
	@Override
	public Object getDataItem(Object node, int column) {
		return column == 0 ? node : null;
	}

	@Override
	protected boolean setDataItem(Object node, int column, Object value) {
		return false;
	}

	/**
	 * The root and its children are expanded, deeper nodes keep their state.
	 */
	@Override
	public byte getExpansionMode(LNTreeTableModel model, LNTreeTableSelection selection, TreePath path) {
		// A path count of 1 is the root and 2 is one of its children. Both are expanded on every
		// call; deeper levels keep the user's state.
		return path.getPathCount() <= 2 ? EXPAND : KEEP;
	}

	private List<AbstractIDENode> children(Object parent) {
		AbstractIDENode node = (AbstractIDENode) parent;
		// Without content only the STRUCTURE children are listed, so child indices differ between
		// the two modes.
		return withContent ? node.getChildren() : node.getMatchingChildList(NodeLocation.STRUCTURE);
	}

	private void startListening() {
		// The root that received the listener is remembered, because getRoot has already changed
		// by the time stopListening runs in setNewRootNode.
		listenedRoot = (AbstractIDENode) getRoot();
		if (listenedRoot != null) {
			listenedRoot.addStructureChangeListener(structureChangeListener);
		}
	}

	private void stopListening() {
		if (listenedRoot != null) {
			listenedRoot.removeStructureChangeListener(structureChangeListener);
			listenedRoot = null;
		}
	}
}
