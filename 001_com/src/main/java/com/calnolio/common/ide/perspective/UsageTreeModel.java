/*
 * Presents the project tree filtered down to the usages of the source node and the ancestors of
 * those usages. The allowed nodes are collected lazily: the first child query walks up from each
 * usage through its parents into `dataNodes`. Each parent's filtered child list is then cached in
 * `childrenCache`. Setting a new source through the property listener, or calling
 * `fireTreeTableTotalReset`, clears both caches. The next query then rebuilds them from the
 * source's current usages.
 */
package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.i18n.UIName;
import ln.base_locale.BaseLocaleManager;

/**
 * The tree model that represents the usages tree of the observed node.
 * <p>
 * The tree model only shows ancestor data items of usages as they might occur
 * within the whole project structure. If usages have a common ancestor, this is
 * only included once in the displayed tree model.
 */
class UsageTreeModel extends AbstractLNTreeTableViewModel {
    private static final UIName noDetailsName = UIName.DE("Keine Details verf\u00fcgbar");
    /**
     * The usages plus all their ancestors. An empty set means they have not been collected yet.
     */
    private final Set<IDENode> dataNodes = new HashSet<>();
    private final Map<IDENode, List<IDENode>> childrenCache = new HashMap<>();
    private AbstractIDENode usageSource;

    UsageTreeModel(ObjectProperty<IDENode> selectedNode) {
        super(noDetailsName);
        selectedNode.addChangeListener((iValue, oldNode, newNode) -> setUsageSource((AbstractIDENode) newNode));
    }

    @Override
    public Object getParent(Object obj) {
        return ((IDENode) obj).getParent();
    }

    @Override
    public Object getChild(Object parent, int index) {
        // Unlike `getChildCount`, this method does not special-case the placeholder, so it must
        // only be called with an `IDENode` parent.
        List<IDENode> children = childrenCache.computeIfAbsent((IDENode) parent, this::getChildrenInUsageTree);
        return children.get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        // The placeholder is matched by identity. It never has children.
        if (parent == noDetailsName) {
            return 0;
        }
        return childrenCache.computeIfAbsent((IDENode) parent, this::getChildrenInUsageTree).size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == noDetailsName) {
            return -1;
        }
        return childrenCache.computeIfAbsent((IDENode) parent, this::getChildrenInUsageTree).indexOf(child);
    }

    @Override
    public boolean isLeaf(Object node) {
        // Whether a node is a leaf depends on the filtered children, so this call also fills the
        // cache for `node`.
        return getChildCount(node) == 0;
    }

    @Override
    public Object getDataItem(Object row, int column) {
        if (column == 0) {
            if (row == noDetailsName) {
                return noDetailsName.format(BaseLocaleManager.getDataFormatContext());
            }
            return row;
        }
        return null;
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
    public Object getColumnLabel(int row, int column) {
        return null;
    }

    @Override
    public void fireTreeTableTotalReset() {
        //always create new caches
        dataNodes.clear();
        // Clearing `dataNodes` is what makes `collectUsageAncestors` run again on the next query.
        childrenCache.clear();
        super.fireTreeTableTotalReset();
    }

    @Override
    protected boolean setDataItem(Object logicalRowObject, int dataCol, Object dataObject) {
        return false;
    }

    boolean isUsage(IDENode node) {
        return usageSource.getCurrentUsages().contains(node);
    }

    void setModelRoot(Object modelRoot) {
        // Assigns the inherited `modelRoot` field as well as calling `setRoot`.
        this.modelRoot = modelRoot;
        setRoot(modelRoot);
        fireTableDataChanged();
    }

    private void setUsageSource(AbstractIDENode node) {
        usageSource = node;
        fireTreeTableTotalReset();
    }

    private List<IDENode> getChildrenInUsageTree(IDENode parent) {
        //make sure to collect ancestors first
        collectUsageAncestors();
        Stream<? extends IDENode> childStream = parent.childrenStream();
        return childStream
                .filter(dataNodes::contains)
                .collect(Collectors.toList());
    }

    private void collectUsageAncestors() {
        // The collection runs only while `dataNodes` is empty. If the source has no usages, the
        // set stays empty and the check repeats on every query.
        if (dataNodes.isEmpty() && usageSource != null) {
            Collection<? extends IDENode> usages = usageSource.getCurrentUsages();
            for (IDENode usage : usages) {
                IDENode node = usage;
                // `add` returns false once a node is already present, so the walk stops at an
                // ancestor collected for an earlier usage. For usages A/B/x and A/B/y: x adds x,
                // B, A and the nodes above A. For y, the walk adds y, then stops at B.
                while (node != null && dataNodes.add(node)) {
                    //walk up until an already collected ancestor is reached
                    node = node.getParent();
                }
            }
        }
    }
}
