package com.calnolio.common.ide.sections.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.rest.schema.RQLSchemaNode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;

import calnolio.api.rest.contract.ResourceDefinition;

/**
 * Model and controller of the URI path view: the resource definitions of a schema as a tree that
 * follows the URI paths (each definition below the namespace holder whose path it extends, folders
 * left out), with the type and the full URI path of each. The tree is read when the view opens; a
 * double click on an element opens it.
 */
class UriPathController extends AbstractLNTreeTableViewModel {

	private static final int TYPE_COLUMN = 1;
	private static final int PATH_COLUMN = 2;

	private final IDEContext context;
	private final RQLSchemaNode schemaNode;
	private final Map<Object, List<IDENode>> children = new HashMap<>();
	/**
	 * The schema has no entry here, so getParent returns null for it and it is the root. Every
	 * other node placed in the tree has exactly one parent.
	 */
	private final Map<Object, IDENode> parents = new HashMap<>();

	UriPathController(IDEContext context, RQLSchemaNode schemaNode) {
		super(schemaNode);
		this.context = context;
		this.schemaNode = schemaNode;
		buildTree();
	}

	/**
	 * Puts every resource definition of the schema below its namespace holder. A definition reached
	 * twice (directly and through a wrapper) is listed once; one without a holder is put below the
	 * schema.
	 */
	private void buildTree() {
		for (Iterator<ResourceDefinition> it = schemaNode.getAllResourceDefinitions(); it.hasNext(); ) {
			// Every resource definition of the schema must be an IDENode, or this cast throws a
			// ClassCastException.
			IDENode definition = (IDENode) it.next();
			// The parents map also serves as the set of definitions already placed. A definition
			// reached a second time is skipped so that it appears under one parent only. The
			// schema is skipped so that it never becomes its own child, which would make the tree
			// endless.
			if (definition == null || definition == schemaNode || parents.containsKey(definition)) {
				continue;
			}
			IDENode parent = schemaNode.getParent(definition);
			if (parent == null) {
				parent = schemaNode;
			}
			parents.put(definition, parent);
			// Children keep the order in which getAllResourceDefinitions returns them, and that
			// order is the display order.
			children.computeIfAbsent(parent, key -> new ArrayList<>()).add(definition);
		}
	}

	/**
	 * A node without children gets the shared empty list. isLeaf is then true, and getChild on
	 * such a node throws IndexOutOfBoundsException.
	 */
	private List<IDENode> getChildren(Object parent) {
		return children.getOrDefault(parent, Collections.emptyList());
	}

	@Override
	public Object getParent(Object node) {
		return parents.get(node);
	}

	@Override
	public Object getChild(Object parent, int index) {
		return getChildren(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return getChildren(parent).size();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// Returns -1 for a node that is not a child of the given parent.
		return getChildren(parent).indexOf(child);
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildren(node).isEmpty();
	}

	@Override
	public int getColumnCount() {
		// Must match the case labels in getColumnLabel and getDataItem: 0 element, 1 type, 2 path.
		return 3;
	}

	@Override
	public int getColumnLabelRowCount() {
		return 1;
	}

	@Override
	public Object getColumnLabel(int labelRow, int column) {
		switch (column) {
			case 0:
				return UIText.DE("Element");
			case TYPE_COLUMN:
				return UIText.DE("Typ");
			case PATH_COLUMN:
				return UIText.DE("URI-Pfad");
			default:
				throw new IllegalArgumentException("snh - unknown column index " + column);
		}
	}

	@Override
	public Object getDataItem(Object node, int column) {
		IDENode row = (IDENode) node;
		switch (column) {
			case 0:
				return row;
			case TYPE_COLUMN:
				return IDENodeMetaInfo.getNodeMetaInfo(row.getNodeMetaInfoID()).getFormattedNodeTypeName();
			case PATH_COLUMN:
				// The schema itself is the root of the paths and has none of its own.
				return row == schemaNode ? null : schemaNode.getURIPath((ResourceDefinition) row);
			default:
				throw new IllegalArgumentException("snh - unknown column index " + column);
		}
	}

	/**
	 * The view only shows the paths; nothing can be edited.
	 */
	@Override
	protected boolean setDataItem(Object node, int column, Object value) {
		return false;
	}

	@Override
	public boolean isSingleClickInteractable(LNTreeTableCell cell) {
		return false;
	}

	/**
	 * Opening an element (event types 1 and 3, as in the namespace tree) selects it in the IDE if
	 * it belongs to the current project.
	 */
	@Override
	public void userInteracted(LNTreeTableUserInteractionEvent event) {
		LNTreeTableCell cell = event.getTreeTableContext().getInteractedCell();
		Object node = cell.getNode();
		if (cell.getColumn() == 0 && node != schemaNode && node instanceof AbstractIDENode
				&& (event.getType() == 1 || event.getType() == 3)) {
			AbstractIDENode ideNode = (AbstractIDENode) node;
			// Elements of another project are not selected. The event is then not consumed and
			// stays open to other handlers.
			if (ideNode.getProjectNode().equals(context.getIDEPanel().propRootNode().get())) {
				context.getIDEPanel().propCurrentNode().set(ideNode);
				event.consume();
			}
		}
	}
}
