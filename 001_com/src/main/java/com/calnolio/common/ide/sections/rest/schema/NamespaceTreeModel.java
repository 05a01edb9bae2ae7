/*
 * Shows a namespace holder as a read-only three-column tree table: element, type name and URI path
 * segment. The holder is the root, and only the holder and namespace folders expose children, so
 * every other node is a leaf. Row values are computed on each call from the node. A resource
 * wrapper is first resolved to its original node through the context's node resolver, for both the
 * type and the segment. Editing is rejected.
 */
package com.calnolio.common.ide.sections.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.rest.IDEResourceDefinition;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolder;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceFolder;
import com.calnolio.common.ide.nodes.rest.schema.ResourceWrapper;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

import ln.base_data.i18n.UIText;

/**
 * TreeTableModel für den NamespacePanel
 */
class NamespaceTreeModel extends AbstractLNTreeTableViewModel {

    /**
     * Column index for the type of the RQLNamespaceContentNM
     */
    private final static int TYPE_COLUMN = 1;

    /**
     * Column index for the segment of the RQLNamespaceContentNM
     */
    private final static int SEGMENT_COLUMN = 2;

    /**
     * The parent IDE context.
     */
    private final IDEContext context;

    /**
     * The namespace structure to show.
     */
    private final NamespaceHolder namespaceHolder;

    /**
     * Creates a new instance.
     *
     * @param context         the parent IDE context
     * @param namespaceHolder the namespace structure to show
     */
    NamespaceTreeModel(IDEContext context, NamespaceHolder namespaceHolder) {
        // The holder is passed up as the tree's root object.
        super(namespaceHolder);
        this.context = context;
        this.namespaceHolder = namespaceHolder;
    }

    /**
     * Every row object is assumed to be an IDENode, so the parent comes straight from the node
     * itself.
     */
    @Override
    public Object getParent(Object child) {
        return ((IDENode) child).getParent();
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((AbstractIDENode) parent).getContentChildren().get(index);
    }

    /**
     * Only folders and the root holder count their content children; any other node reports 0 even
     * if it has content children, which keeps this in step with isLeaf.
     */
    @Override
    public int getChildCount(Object parent) {
        AbstractIDENode wrapper = (AbstractIDENode) parent;
        if (wrapper instanceof RQLNamespaceFolder || wrapper == namespaceHolder) {
            return wrapper.getContentChildren().size();
        }
        return 0;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((AbstractIDENode) parent).getChildIndex((AbstractIDENode) child);
    }

    /**
     * A folder or the holder is a leaf only while its content list is empty; every other node type
     * is always a leaf.
     */
    @Override
    public boolean isLeaf(Object node) {
        if (node instanceof RQLNamespaceFolder || node == namespaceHolder) {
            return ((AbstractIDENode) node).getContentChildren().isEmpty();
        }
        return true;
    }

    /**
     * Column 0 hands back the node itself, while columns 1 and 2 derive display values from it.
     */
    @Override
    public Object getDataItem(Object row, int colIndex) {
        IDENode node = (IDENode) row;
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();

        switch (colIndex) {
            case 0:
                return node;

            case TYPE_COLUMN:
                // A wrapper shows the type of the node it wraps, looked up through the resolver,
                // not its own wrapper type.
                if (node instanceof ResourceWrapper) {
                    return IDENodeMetaInfo.getNodeMetaInfo(((ResourceWrapper) node).getOriginalNodeMetaInfoID(nodeResolver)).getFormattedNodeTypeName();
                }
                return IDENodeMetaInfo.getNodeMetaInfo(node.getNodeMetaInfoID()).getFormattedNodeTypeName();

            case SEGMENT_COLUMN:
                // The root holder has no segment of its own, so its cell stays empty.
                if (row == namespaceHolder) {
                    return null;
                }

                if (row instanceof ResourceWrapper) {
                    return namespaceHolder.getURIPathSegment(((ResourceWrapper) row).getOriginal(nodeResolver));
                }

                // Any row that is neither the holder nor a wrapper must be an
                // IDEResourceDefinition, or the cast throws a ClassCastException.
                return namespaceHolder.getURIPathSegment((IDEResourceDefinition) node);

            default:
                throw new IllegalArgumentException("snh - unknown column index " + colIndex);
        }
    }

    @Override
    public int getColumnCount() {
        // Must match the three indexes handled by getDataItem and getColumnLabel (0, TYPE_COLUMN
        // and SEGMENT_COLUMN).
        return 3;
    }

    @Override
    public int getColumnLabelRowCount() {
        return 1;
    }

    @Override
    public Object getColumnLabel(int row, int col) {
        switch (col) {
            case 0:
                return UIText.DE("Element");

            case TYPE_COLUMN:
                return UIText.DE("Typ");

            case SEGMENT_COLUMN:
                return UIText.DE("Segment");

            default:
                throw new IllegalArgumentException("snh - unknown column index " + col);
        }
    }

    /**
     * The table is view-only, so any edit attempt fails with an exception.
     */
    @Override
    protected boolean setDataItem(Object row, int colIndex, Object value) {
        throw new UnsupportedOperationException("snh - setDataItem not allowed in RQLNamespacePanel");
    }

}
