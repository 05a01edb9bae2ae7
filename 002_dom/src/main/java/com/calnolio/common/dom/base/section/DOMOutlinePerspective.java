package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.treetable.Expandable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * The main outline perspective. Its {@link #getPerspectiveTitle() title} is "Strukturansicht".
 */
public class DOMOutlinePerspective extends AbstractDOMOutlinePerspective {

    DOMOutlinePerspective(DOMUIContext domuiContext, DOMSectionConfig domSectionConfig,
            DOMExplorerConfig config, AbstractDOMRootNode domRootNode) {
        super(domuiContext, domSectionConfig, config, domRootNode);
    }

    /**
     * {@inheritDoc}
     *
     * @return the title "Strukturansicht"
     */
    @NotNull
    @Override
    public Data getPerspectiveTitle() {
        return (Data) UIText.DE("Strukturansicht");
    }

    /**
     * Replaces the displayed root, then restores the selection on the previously focused node if
     * it still has a path under the new root; if it has none, the old selection stays as it was.
     */
    void setRootAndSelect(AbstractDOMNode root) {
        getViewModel().setNewDOMRoot(root);

        AbstractDOMNode node = getFocusedNode();
        if (node != null) {
            TreePath path = getViewModel().getPath(node);
            if (path != null) {
                // Clears first so that the restored selection is the only one left, not added to
                // whatever the old root had selected.
                getTreeTable().getSelectionModel().clearSelection(true);
                getTreeTable().getSelectionModel().setSelection(new LNTreeTableSelection(path, 0), true, true);
            }
        }
    }

    /**
     * Returns null when nothing has focus; the cast assumes every tree table node here is an
     * AbstractDOMNode.
     */
    AbstractDOMNode getFocusedNode() {
        LNTreeTableCell focusedCell = getTreeTable().getSelectionModel().getSelection().getFocusedCell();
        return (focusedCell == null) ? null : (AbstractDOMNode) focusedCell.getNode();
    }

    /**
     * Walks the displayed root upwards until it lies on the ancestor chain of the focused node, so
     * that the node becomes visible. A null node leaves the set empty, so the loop climbs until
     * the root stops changing.
     */
    @Override
    void onFocusedNodeChanged(AbstractDOMNode node) {
        /*
         * Collect the nodes on the path up to the root
         */
        Set<AbstractDOMNode> nodes = new HashSet<AbstractDOMNode>();
        DOMExplorerViewModel viewModel = getViewModel();
        while (node != null) {
            nodes.add(node);
            node = node.getParent();
        }

        /*
         * Navigate up until the global root was reached or until the current set root is a node on this path.
         */
        AbstractDOMNode currentRoot = null;
        // The loop ends once folderUp no longer changes the root, which is taken as the top
        // having been reached. It also ends early when the current root is an ancestor of the node
        // or the node itself.
        while (currentRoot != viewModel.getRoot()) {
            if (nodes.contains(viewModel.getRoot())) {
                break;
            }
            currentRoot = viewModel.getRoot();
            folderUp();
        }
    }

    @Override
    String getDOMTitle() {
        return "MainOutline";
    }

    @Override
    AbstractUserAction createCustomUserAction(UIContext context, Expandable workArea) {
        return new LNTreeTableExpansionController.CollapseAllUserAction(context, workArea);
    }

    @Override
    AbstractDOMNode getRootNode() {
        return getViewModel().getModelRoot();
    }

    void selectNode(AbstractDOMNode element, int column) {
        // The root is adjusted before the path is built, so the path is resolved against the root
        // that will be displayed.
        onFocusedNodeChanged(element);
        TreePath path = toTreePath(element);
        // With no path, the selection is set to empty instead of keeping a stale one.
        LNTreeTableSelection selection = path == null ? LNTreeTableSelection.EMPTY
                : new LNTreeTableSelection(path, column);
        getTreeTable().getSelectionModel().setSelection(selection, true, true);
    }
}
