/*
 * Cell editor for a reference to an IDENode. Any cell value that is not an IDENode counts as
 * empty, a valid node is shown as a label with its symbol and name, and editing opens the node
 * search dialog. The search is built from the node class types and the optional filter passed in.
 * The editor's own node and the allowEmpty flag go to the dialog. Every constructor ends in the
 * five-argument one, with the filter defaulting to null and allowEmpty to TRUE.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.search.SearchConfiguration;
import com.calnolio.common.ide.search.dialog.IDESearchDialogs;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import java.util.List;
import java.util.function.Predicate;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This Editor is supposed to select nodes that match the specified NodeClassType-options.<br>
 * Additional filtering can be done by supplying a filter-function as parameter.
 */
@Deprecated
public class IDENodeReferenceCellEditor extends ComplexDataCellEditor {
    private final List<NodeClassType> nodeClassTypes;
    private final Predicate<IDENode> nodeFilter;
    private final IDENode node;
    /**
     * The TRUE initializer is always overwritten by the constructor. allowEmpty must not be null,
     * because showDialog calls booleanValue on it.
     */
    private Bool allowEmpty = Bool.TRUE;

    public IDENodeReferenceCellEditor(UIContext context, List<NodeClassType> nodeClassTypes, IDENode node) {
        this(context, nodeClassTypes, null, node);
    }

    public IDENodeReferenceCellEditor(UIContext context, List<NodeClassType> nodeClassTypes, IDENode node, Bool allowEmpty) {
        this(context, nodeClassTypes, null, node, allowEmpty);
    }
    /**
     * @param nodeClassTypes The types of nodes to search for.
     * @param nodeFilter a Predicate that tests if a {@link IDENode} is acceptable
     */
    public IDENodeReferenceCellEditor(UIContext context, List<NodeClassType> nodeClassTypes, @Nullable Predicate<IDENode> nodeFilter, IDENode node) {
        this(context, nodeClassTypes, nodeFilter, node, Bool.TRUE);
    }

    public IDENodeReferenceCellEditor(UIContext context, List<NodeClassType> nodeClassTypes, @Nullable Predicate<IDENode> nodeFilter, IDENode node, Bool allowEmpty) {
        super(context);

        this.nodeClassTypes = nodeClassTypes;
        this.nodeFilter = nodeFilter;
        this.node = node;
        this.allowEmpty = allowEmpty;
    }

    @Override
    public boolean isEmptyContent(Object object) {
        // Returns true when the content is not a valid IDENode, as getValidContent yields null for
        // anything else.
        return this.getValidContent(object) == null;
    }

    @Override
    public JComponent getEditorComponent(Object content) {
        // Non-node content produces no editor component, only null.
        final IDENode node = this.getValidContent(content);
        if (node != null) {
            return LNLabel.createIcon(node.getSymbol(), (Data) node.getNodeName());
        } else {
            return null;
        }
    }

    @Override
    public boolean isComplexDataEditor(Object object) {
        // Returns false for any value, just as isInComplexMode always returns false.
        return false;
    }

    @Override
    public Object getCellPaintContent(Object cellContent) {
        // Content is painted unchanged, even when it is not an IDENode. Preferred width, by
        // contrast, uses only valid content and gets null for anything else.
        return cellContent;
    }

    @Override
    public Object getPreferredWidthContent(Object object) {
        return this.getValidContent(object);
    }

    @Override
    protected boolean isInComplexMode() {
        return false;
    }

    @Override
    protected ComplexDataResult showDialog(UIContext context, @NotNull Data data, Mode mode, boolean txtSearch, Object reference) {
        // The search covers nodeClassTypes and applies nodeFilter, which may be null.
        final SearchConfiguration searchConf = new SearchConfiguration(this.nodeClassTypes, null, this.nodeFilter, null, UIText.NIL);
        // The UIContext passed in must be an IDEContext, or this cast throws a ClassCastException.
        return IDESearchDialogs.showNodeDialog((IDEContext) context, this.node, searchConf, txtSearch, allowEmpty.booleanValue(), reference);
    }

    @Override
    protected IDENode getValidContent(Object object) {
        // Example: a String cell value yields null, so isEmptyContent reports it as empty and
        // getEditorComponent returns null.
        return (object instanceof IDENode) ? (IDENode) object : null;
    }
}
