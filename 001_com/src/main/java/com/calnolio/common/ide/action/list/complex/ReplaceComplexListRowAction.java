package com.calnolio.common.ide.action.list.complex;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;

import java.util.ArrayList;
import java.util.List;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Action to replace the content of a row.
 */
public class ReplaceComplexListRowAction extends AbstractIDEAction {

	private final DashboardDataKey nodeKey;
	private final String propertyName;
	private final int index;

	/**
	 * The creator is taken from the replacement at construction, so every redo builds the new row
	 * with the same creator.
	 */
	private final ComplexProperty.ObjectCreator creator;

	/** Persistent representation of the new element. */
	private Object persistentValue;
	/** New element. Will be killed after execution. */
	private ComplexProperty<?> replacement;

	/** Creator for old element that has been removed. */
	private ComplexProperty.ObjectCreator originalCreator;
	/** Initial state of old element. */
	private Object originalValue;

	/**
	 * Constructor.
	 *
	 * @param node
	 *            Node to change.
	 * @param propertyName
	 *            Name of ComplexProperty to change.
	 * @param index
	 *            Index of row to replace.
	 * @param replacement
	 *            New content of row.
	 */
	public ReplaceComplexListRowAction(IDENode node, String propertyName, int index,
			ComplexProperty<?> replacement) {
		setDebugString(String.format("LIST_REPLACE on '%s'.'%s' at %s", node, propertyName, index));
		this.nodeKey = node.createDashboardDataKey();
		this.propertyName = propertyName;
		this.index = index;
		this.creator = replacement.getObjectCreator();
		this.replacement = replacement;
	}

	@Override
	public void execute(IDEContext context) {
		AbstractIDENode node = findIDENode(context, nodeKey);
		assert node != null;
		node.obtainLock(context);

		try {
			List<ComplexProperty> list = getList(context);

			ComplexProperty toReplace = list.remove(index);

			// The original row is captured only on the first execute, so a redo after undo still
			// restores the true original.
			if (originalCreator == null) {
				originalCreator = toReplace.getObjectCreator();
				originalValue = toReplace.getPersistentRepresentation();
			}

			// The replacement is used only once. Its persistent form is saved and the instance is
			// killed. On later runs, including redo, a fresh instance is built from
			// persistentValue.
			if (replacement != null) {
				persistentValue = replacement.getPersistentRepresentation();
				replacement.kill(context);
				replacement = null;
			}

			// The node is looked up again for the new instance. This is the same lookup as above.
			list.add(index, creator.createInstance(context, findIDENode(context, nodeKey), persistentValue));
			setList(context, list);
		} finally {
			node.releaseLock();
		}
	}

	@Override
	public void undo(IDEContext context) {
		AbstractIDENode node = findIDENode(context, nodeKey);
		assert node != null;
		node.obtainLock(context);

		try {
			List<ComplexProperty> list = getList(context);
			ComplexProperty replacementObj = list.remove(index);
			// The row being discarded is killed before the original is rebuilt from its stored
			// representation.
			replacementObj.kill(context);
			list.add(index, originalCreator.createInstance(context, findIDENode(context, nodeKey), originalValue));
			setList(context, list);
		} finally {
			node.releaseLock();
		}
	}

	/* Getters for inheriting classes. */

	protected DashboardDataKey getNodeKey() {
		return nodeKey;
	}

	protected int getIndex() {
		return index;
	}

	/** Gets the list this action operates on. */
	protected List<ComplexProperty> getList(IDEContext context) {
		AbstractIDENode node = findIDENode(context, nodeKey);
		return new ArrayList<>((List<ComplexProperty>) IDENodeEditController.getPropertyChangeOperation(propertyName).getValue(context, node));
	}

	/** Sets the list with the new values. */
	private void setList(IDEContext context, List<ComplexProperty> list) {
		AbstractIDENode node = findIDENode(context, nodeKey);
		IDENodeEditController.getPropertyChangeOperation(propertyName).setValue(context, node, list);
		context.getNodeManager().scheduleValidation(node);
	}
}
