/*
 * Adapts a tree of document nodes to the tree table model. Children, parents and leaf checks come
 * from the nodes, cell values come from each node's GUI controller, and column count, spans and
 * labels come from the explorer config. Only a node without a parent has its hidden root folders
 * filtered out, and getChild, getChildCount and getIndexOfChild all apply the same rule so indexes
 * agree. Expanded and selected nodes are saved as encoded element IDs and restored by looking
 * those IDs up in the current section.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import ln.base_data.other.UUID;
import ln.base_util.StringUtil;

public class DOMExplorerViewModel extends AbstractExplorerViewModel {
    private final DOMExplorerConfig explorerConfig;
    private final DOMUIContext uiContext;

    public DOMExplorerViewModel(DOMUIContext uiContext, AbstractDOMNode rootNode, DOMExplorerConfig explorerConfig, AbstractDOMUserInteractionController interactionController) {
        super(rootNode, uiContext);
        this.uiContext = uiContext;
        this.explorerConfig = explorerConfig;
        this.setUserInteractionController(interactionController);
    }

    protected boolean setDataItem(Object item, int column, Object aValue) {
        // Returning false refuses every cell edit, whatever the item or column.
        return false;
    }

    @Override
    public AbstractDOMNode getParent(Object item) {
        return ((AbstractDOMNode)item).getParent();
    }

    @Override
    public AbstractDOMNode getChild(Object parent, int childIndex) {
        AbstractDOMNode p = (AbstractDOMNode)parent;
        // For a top-level node, indexes count only visible children, so index 1 among [A,
        // hiddenFolder, B] yields B; deeper nodes index their full child list.
        return p.getParent() == null ? this.getVisibleChildren(p).get(childIndex) : p.getChildren().get(childIndex);
    }

    @Override
    public int getChildCount(Object parent) {
        AbstractDOMNode p = (AbstractDOMNode)parent;
        return p.getParent() == null ? this.getVisibleChildren(p).size() : p.getChildren().size();
    }

    public int getIndexOfChild(Object parent, Object child) {
        AbstractDOMNode p = (AbstractDOMNode)parent;
        return p.getParent() == null ? this.getVisibleChildren(p).indexOf(child) : p.getChildren().indexOf(child);
    }

    public boolean isLeaf(Object item) {
        // Leaf status follows the filtered count, so a top-level node whose only children are
        // hidden root folders shows as a leaf.
        return this.getChildCount(item) == 0;
    }

    @Override
    public Object getDataItem(Object item, int column) {
        // The item must be an AbstractDOMNode; its GUI controller is asked with this model's UI
        // context.
        return ((AbstractDOMNode)item).getGUIController().getDataItem(this.uiContext, column);
    }

    public int getColumnSpanning(int row, int column) {
        return this.explorerConfig.getColumnSpanning(this.uiContext, column);
    }

    @Override
    public int getColumnCount() {
        return this.explorerConfig.getColumnCount(this.uiContext);
    }

    public int getColumnLabelRowCount() {
        return this.explorerConfig.getColumnLabelRowCount();
    }

    @Override
    public Object getColumnLabel(int rowIndex, int colIndex) {
        return this.explorerConfig.getColumnLabel(rowIndex, colIndex);
    }

    public void sectionSelected() {
    }

    public void sectionDeselected() {
    }

    public void storeViewConfigurationProperties(Map properties) {
        // Writes the list of encoded IDs and the selected ID, which is an empty string when
        // nothing is selected; loadViewConfigurationProperties reads the same two keys.
        properties.put("expandedNodes", this.getExpandedNodesList());
        properties.put("currentSelectedNode", this.getSelectedNodeId());
    }

    public void loadViewConfigurationProperties(Map properties) {
        if (this.expandedNodesController != null) {
            List<TreePath> pathCollector = new ArrayList();
            // Without an expansion controller or a current document root, the properties are
            // ignored.
            if (this.uiContext.getCurrentDOMSection().getCurrentDOMRoot() == null) {
                return;
            }

            if (properties.containsKey("expandedNodes")) {
                for (String idStr : (List<String>)properties.get("expandedNodes")) {
                    UUID id = UUID.fromString(idStr);
                    // IDs whose node is no longer found, or has no path in this tree, are skipped.
                    AbstractDOMNode node = this.uiContext.getCurrentDOMSection().findNode(id);
                    if (node != null) {
                        TreePath path = this.getPath(node);
                        if (path != null) {
                            pathCollector.add(path);
                        }
                    }
                }
            }

            // If no saved path could be restored, expansion falls back to the level count named by
            // the explorer config.
            if (pathCollector.size() > 0) {
                this.expandedNodesController.setExpandedNodes(pathCollector.toArray(new TreePath[0]));
            } else {
                this.expandedNodesController.expand(new LNTreeTableExpansionController.ShowLevels(this.explorerConfig.getShowLevelNumber()));
            }

            String selectedId = (String)properties.get("currentSelectedNode");
            // Selection is restored after expansion, and only when a non-empty ID was stored and
            // still resolves to a node with a path.
            if (!StringUtil.isEmpty(selectedId)) {
                UUID id = UUID.fromString(selectedId);
                AbstractDOMNode node = this.uiContext.getCurrentDOMSection().findNode(id);
                if (node != null) {
                    TreePath selectionPath = this.getPath(node);
                    if (selectionPath != null) {
                        this.expandedNodesController.setSelectedNode(selectionPath);
                    }
                }
            }

        }
    }

    public void kill() {
    }

    protected void setNewDOMRoot(AbstractDOMNode rootNode) {
        // The stored model root is updated before setRoot so getModelRoot and getRoot agree, and
        // the full reset makes the table rebuild from the new root.
        this.modelRoot = rootNode;
        this.setRoot(this.modelRoot);
        this.fireTreeTableTotalReset();
    }

    protected DOMUIContext getDOMUIContext() {
        return this.uiContext;
    }

    /**
     * The shown root is always a node of the document (the model root or a node shown as root).
     */
    @Override
    public AbstractDOMNode getRoot() {
        return (AbstractDOMNode) super.getRoot();
    }

    AbstractDOMNode getModelRoot() {
        // Returns the root last set through setNewDOMRoot or at construction, which can differ
        // from the node currently shown as root.
        return (AbstractDOMNode)this.modelRoot;
    }

    final void refreshData() {
        // Signals changed cell data only, unlike resetTree, which fires a full structural reset.
        this.fireTableDataChanged();
    }

    final void resetTree() {
        this.fireTreeTableTotalReset();
    }

    protected List<String> getExpandedNodesList() {
        List<String> result = new ArrayList();
        TreePath[] expandedPaths = this.expandedNodesController.getExpandedNodes();
        int count = expandedPaths.length;

        // Several expanded paths can end in the same node, and the contains check keeps each ID
        // once: two paths ending in node X give one entry. Paths ending in anything other than an
        // AbstractDOMNode are skipped.
        for(int i = 0; i < count; ++i) {
            TreePath p = expandedPaths[i];
            Object last = p.getLastPathComponent();
            if (last instanceof AbstractDOMNode) {
                String id = ((AbstractDOMNode)last).getElementID().encode();
                if (!result.contains(id)) {
                    result.add(id);
                }
            }
        }

        return result;
    }

    private String getSelectedNodeId() {
        TreePath selPath = this.expandedNodesController.getSelectedNode();
        if (selPath != null) {
            Object last = selPath.getLastPathComponent();
            if (last instanceof AbstractDOMNode) {
                return ((AbstractDOMNode)last).getElementID().encode();
            }
        }

        return "";
    }

    // Children of the given node without root folders marked as invisible.
    private List<AbstractDOMNode> getVisibleChildren(AbstractDOMNode parent) {
        // Works on a copy, so removing hidden folders never changes the parent's own child list.
        List<AbstractDOMNode> children = new ArrayList(parent.getChildren());
        Iterator iterator = children.iterator();

        while(iterator.hasNext()) {
            AbstractDOMNode child = (AbstractDOMNode)iterator.next();
            if (child instanceof AbstractDOMRootFolderNode && !((AbstractDOMRootFolderNode)child).isVisible()) {
                iterator.remove();
            }
        }

        return children;
    }
}
