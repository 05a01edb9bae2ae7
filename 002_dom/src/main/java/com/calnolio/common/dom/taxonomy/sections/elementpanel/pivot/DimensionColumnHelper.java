package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DimensionColumnHelper {
    private static final int UNSET_VALUE = -9999;

    /**
     * used to signal the "leaf label"-row on querying
     */
    public static final byte LEAF_LABEL_ROW = -1;

    private final PivotCubeContext context;

    private int cachedLabelRowCount = UNSET_VALUE;

    private int cachedColumnCount = UNSET_VALUE;
    private int cachedRowCount = UNSET_VALUE;

    private final Map<Integer, Boolean> leafAbsentCache = new HashMap<>();
    private final Map<Integer, Integer> sumPositionCountCache = new HashMap<>();
    private final Map<AbstractDOMNode, Integer> summedCountCache = new HashMap<>();
    private final Map<Integer, AbstractDOMNode> leafNodeCache = new HashMap<>();
    private Map<AbstractDOMNode, List<AbstractDOMNode>> visibleChildrenCache = new HashMap<>();

    /**
     * How many columns we should generate per leaf (1 or 2)
     */
    private final byte columnsPerLeaf;

    /**
     * Recursive helper to get the count for one parent node. Might be used by all the other methods in this class.
     */
    static int countColumns(@NotNull AbstractDOMNode parent, CubeContext context) {
        // leaf
        if (parent.getChildren().isEmpty()) {
            // A leaf counts only if it is a DimensionElementElement that is not hidden; any other
            // childless node counts 0.
            return parent instanceof DimensionElementElement && !context.getHiddenUUIDs(((DimensionElementElement) parent).getParentDimension()).contains(parent.getElementID()) ? 1 : 0;
        }

        int count = 0;
        // Folder
        for (AbstractDOMNode dimension : parent.getChildren()) {
            count += countColumns(dimension, context);
        }

        // a summed parent gets one extra column for its sum
        return !isSummedParent(parent, context) || count <= 0 ? count : count + 1;
    }

    /**
     * does the dimension tree starting at given element have at least one non-formula, non-hidden element that isn't our baseElement
     */
    private static <A extends AbstractDOMNode & DimensionElementElementInterface> boolean hasOtherVisibleLeaf(A element, CubeContext context) {
        for (Iterator<AbstractDOMNode> it = element.getTreeIterator(); it.hasNext(); ) {
            AbstractDOMNode e = it.next();
            if (e.equals(element)) continue; // ignore start element
            if (e instanceof DimensionElementElement && (!context.getHiddenUUIDs(element.getParentDimension()).contains(e.getUUID()) && !(e instanceof FormulaDimensionElementElement))) {
                // visible non-formula-node
                return true;
            }
        }

        return false;
    }

    private static boolean isSummedParent(AbstractDOMNode abstractDOMNode, CubeContext context) {
        boolean showSum = (abstractDOMNode instanceof DimensionElementFolderElement && ((DimensionElementFolderElement) abstractDOMNode).isShowSum())
               || abstractDOMNode instanceof DimensionElement && ((DimensionElement) abstractDOMNode).isShowSum();

        // Without another visible non-formula element below it, a showSum node gets no extra
        // column.
        return showSum && hasOtherVisibleLeaf((AbstractDOMNode & DimensionElementElementInterface) abstractDOMNode, context);
    }

    DimensionColumnHelper(PivotCubeContext context) {
        this(context, true);
    }

    DimensionColumnHelper(PivotCubeContext context, boolean isShowDebitCreditColumn) {
        this.context = context;
        // refresh our caches when any model properties change
        context.getDimensionModel().getPropertyChangeFacade().addPropertyChangeListener(ev -> {
            leafAbsentCache.clear();
            sumPositionCountCache.clear();
            summedCountCache.clear();
            leafNodeCache.clear();
            visibleChildrenCache.clear();
            cachedLabelRowCount = UNSET_VALUE;
            cachedColumnCount = UNSET_VALUE;
            cachedRowCount = UNSET_VALUE;
        });
        this.columnsPerLeaf = isShowDebitCreditColumn ? (byte) 2 : (byte) 1;
    }

    public byte getRowColumnsPerLeafChild() {
        return this.columnsPerLeaf;
    }

    public boolean isShowDebitCreditColumn() {
        return this.columnsPerLeaf == 2;
    }

    public int getRowColumnCount() {
        if (this.cachedColumnCount == UNSET_VALUE) {
            // This pair is reset by the model listener, so later model changes are picked up on
            // the next call.
            this.cachedColumnCount = countColumns(context.getColumnDimension(), this.context);
            // The value returned is the number of leaf and sum positions times columns per leaf,
            // e.g. 5 positions with debit/credit give 10.
            this.cachedRowCount = this.cachedColumnCount * this.columnsPerLeaf;
        }
        return this.cachedRowCount;
    }


    /**
     * Get the number of rows that it takes to display all labels in the columns.
     * (1st row is the root (empty) element, last row is the leaf elements themselves).
     */
    public int getColumnLabelRowCount() {
        if (this.cachedLabelRowCount == UNSET_VALUE) {
            this.cachedLabelRowCount = getVisibleDepth(context.getColumnDimension());
        }
        return this.cachedLabelRowCount;
    }

    /**
     * Return the object that should be displayed for the given intersection of row and column.
     */
    @Nullable
    public Object getColumnLabel(int row, int column) {
        // Callers pass negative rows; LEAF_LABEL_ROW (-1) is the bottom row that holds the leaves
        // themselves.
        assert (row < 0);
        AbstractDOMNode leafNode = getLeafNode(column);
        if (row == LEAF_LABEL_ROW) {
            return leafNode;
        }
        return getParentFolder(leafNode, row);
    }

    /**
     * How many columns does it take for this item to be displayed once?
     */
    public int getColumnLabelSpanning(int rowLevel, int column) {
        // Leaf
        if (rowLevel == LEAF_LABEL_ROW || isTotalColumn(column) || isLeafAbsent(column)) {
            // Leaves, the total column and sum positions always span exactly one leaf's width.
            return this.columnsPerLeaf;
        }
        // Non leaf
        AbstractDOMNode leafNode = getLeafNode(column);
        AbstractDOMNode parentFolder = this.getParentFolder(leafNode, rowLevel);
        if (parentFolder == null) {
            AbstractDOMNode folder = leafNode.getParent();
            assert folder != null;
            return getSpanningColumns(column, rowLevel, folder);
        } else {
            // A folder shown at this row spans all its columns, including nested sum columns,
            // times the columns per leaf.
            return countColumns(parentFolder, this.context) * this.columnsPerLeaf;
        }
    }

    /**
     * Like node.getChildren(), but only returns children with a countColumns-Value > 0.
     */
    public List<AbstractDOMNode> getVisibleChildren(AbstractDOMNode node) {
        List<AbstractDOMNode> cachedVisibleChildren = visibleChildrenCache.get(node);
        if (cachedVisibleChildren == null) {
            // the size of this cache is potentially every child node of the whole model
            // and it is cleared on model property changes
            cachedVisibleChildren = new ArrayList<>();
            for (AbstractDOMNode child : node.getChildren()) {
                if (countColumns(child, this.context) > 0) {
                    cachedVisibleChildren.add(child);
                }
            }
            visibleChildrenCache.put(node, cachedVisibleChildren);
        }
        return cachedVisibleChildren;
    }

    public AbstractDOMNode getParentFolder(AbstractDOMNode elementLeaf, int rowLevel) {
        assert (rowLevel < 0);

        final int leafLevel = getDepth(elementLeaf);

        // Label rows are negative from the top. With 3 label rows and rowLevel -2, rowLevel + 3 +
        // 1 is 2; a leaf at depth 1 has no folder on that row.
        if ((rowLevel + getColumnLabelRowCount() + 1) > leafLevel) {
            return null;
        }

        // Steps to climb from the leaf. A leaf at depth 3 with the values above gives 3 - 2 + 1 =
        // 2 parents up.
        int diff = leafLevel - (rowLevel + getColumnLabelRowCount() + 1) + 1;

        AbstractDOMNode parentFolder = elementLeaf;
        for (int i = 0; i < diff; i++) {
            assert parentFolder != null;
            parentFolder = parentFolder.getParent();
        }

        // we need the displayed columns here, as sums will be filtered (they only have the same leaf if they are on top-level)...
        AbstractDOMNode parentsLeafNode = this.findLeaf(0, parentFolder);

        // The folder is returned only for its first displayed leaf, so its label is produced once,
        // at its leftmost column, and null for its other columns.
        if (Util.equals(parentsLeafNode, elementLeaf)) {
            return parentFolder;
        }

        return null;
    }

    /**
     * Get the nth displayable leaf-node in the columnDimension-tree
     */
    AbstractDOMNode getLeafNode(int nth) {
        return this.leafNodeCache.computeIfAbsent(nth, (nth1) -> this.findLeaf(nth1, this.context.getColumnDimension()));
    }

    private boolean isTotalColumn(int column) {
        if (!this.context.getColumnDimension().isShowSum()) {
            return false;
        }

        // The total column is the one whose index equals the full column count of the dimension.
        int rowColumnCount = countColumns(this.context.getColumnDimension(), this.context);

        return rowColumnCount == column;
    }

    private boolean isLeafAbsent(int i) {
        return this.leafAbsentCache.computeIfAbsent(i, this::computeLeafAbsent);
    }

    /**
     * Counts the positions from 0 through pos inclusive at which findLeaf yields no leaf.
     */
    private int countSumPositionsThrough(int pos) {
        Integer integer = this.sumPositionCountCache.get(pos);
        if (integer == null) {
            integer = 0;
            for (int i = 0; i <= pos; i++) {
                if (isLeafAbsent(i)) {
                    integer++;
                }
            }
            this.sumPositionCountCache.put(pos, integer);
        }

        return integer;
    }

    private int countSummedDescendants(AbstractDOMNode abstractDOMNode) {
        Integer cached = this.summedCountCache.get(abstractDOMNode);
        if (cached == null) {
            cached = 0;

            for (Iterator<AbstractDOMNode> treeIterator = abstractDOMNode.getTreeIterator(); treeIterator.hasNext(); ) {
                AbstractDOMNode descendant = treeIterator.next();
                if (isSummedParent(descendant, this.context)) {
                    cached++;
                }
            }
            this.summedCountCache.put(abstractDOMNode, cached);
        }

        return cached;
    }

    private boolean computeLeafAbsent(int i) {
        DimensionElement columnDimension = this.context.getColumnDimension();
        return findLeaf(i, columnDimension) == null;
    }

    /**
     * Finds the nth visible leaf below the given parent; returns null if the nth position is the sum column of a summed parent.
     */
    @Nullable
    private AbstractDOMNode findLeaf(int nth, @NotNull AbstractDOMNode parent) {
        assert (nth >= 0);

        ArrayList<AbstractDOMNode> q = new ArrayList<>();

        addChildrenToQueue(q, parent);

        while (!q.isEmpty()) {
            // The list is worked from the front and children are inserted at the front, so nodes
            // come out depth-first in document order, each summed parent's sum marker right after
            // its last descendant.
            AbstractDOMNode curr = q.remove(0);

            // Sum markers use up a column index just as leaves do. For a summed folder with leaves
            // x and y, nth 0 gives x, 1 gives y and 2 gives null.
            if (curr == null) { // null marks the sum column of a summed parent
                nth--;
                if (nth == -1) {
                    return null;
                }
                continue;
            }

            // A hidden node is dropped together with its whole subtree, because its children are
            // never queued.
            if (this.context.getHiddenUUIDs(this.context.getColumnDimension()).contains(curr.getElementID())) {
                continue;
            }

            addChildrenToQueue(q, curr);
            // Only childless DimensionElementElements count as leaves; an empty folder uses no
            // index.
            if (curr.getChildren().isEmpty() && curr instanceof DimensionElementElement) {

                nth--;
                if (nth == -1) {
                    return curr;
                }
            }
        }
        // Reached only when the walk runs out before nth hits -1, so nth is past the last leaf and
        // sum position below parent.
        throw new IllegalArgumentException("snh: requested leaf count '" + nth + "' exceeded actual amount of leafs in parent '" + parent.toString() + "'!");
    }

    /**
     * side effect on q!
     *
     * @param q   we need an array to be able to right-to-left add new elements
     * @param curr node whose children are added to the front of q
     */
    private void addChildrenToQueue(ArrayList<AbstractDOMNode> q, AbstractDOMNode curr) {
        if (curr.getChildren().isEmpty() || !isSummedParent(curr, this.context)) {
            // Children go in as one block at index 0, which keeps their order and puts them ahead
            // of anything queued earlier.
            q.addAll(0, curr.getChildren());
        } else {
            // add "leaf" for summed-parent
            q.add(0, null);

            q.addAll(0, curr.getChildren());
        }
    }

    private int getVisibleDepth(AbstractDOMNode node) {
        List<AbstractDOMNode> visibleChildren = this.getVisibleChildren(node);

        if (visibleChildren.isEmpty()) {
            // A node that is not a DimensionElementElement and has no visible children adds no
            // label row.
            if (!(node instanceof DimensionElementElement)) return -1; // fallback for folder without children
            // if we short-circuited some kind of missing-children element, we consider it as "not existing" (must come from a hidden element)

            return this.context.getHiddenUUIDs(this.context.getColumnDimension()).contains(node.getElementID()) ? -1 : 0;
        }

        int max = -1;
        for (AbstractDOMNode child : visibleChildren) {
            int current = getVisibleDepth(child);
            if (current > max) {
                max = current;
            }
        }


        // The node itself adds one row above its deepest visible child; a single visible leaf
        // gives 0, a folder of leaves gives 1.
        return max + 1;
    }

    private int getSpanningColumns(int columnOfFirstLeaf, int rowLevel, @NotNull AbstractDOMNode folder) {
        int endAt;

        if (Util.equals(folder, this.context.getColumnDimension())) {
            endAt = getLeafOffset(folder, columnOfFirstLeaf);
        } else {
            endAt = getColumnOffset(folder, columnOfFirstLeaf) + countColumns(folder, this.context);
        }

        int spans = 0;
        // Sum positions are counted without a lookup; the span ends at the first leaf that has its
        // own folder label on this row.
        for (int i = columnOfFirstLeaf; i < endAt; i++) {
            if (!isLeafAbsent(i)) {
                AbstractDOMNode leafNode = getLeafNode(i);
                if (leafNode == null || this.getParentFolder(leafNode, rowLevel) != null) {
                    break;
                }
            }
            spans += this.columnsPerLeaf;
        }
        return spans;
    }

    private int getLeafOffset(@NotNull AbstractDOMNode node, int startPos) {
        List<AbstractDOMNode> visibleChildren = this.getVisibleChildren(node);
        int pos = this.countSumPositionsThrough(startPos);

        for (int i = startPos; i < visibleChildren.size(); i++) {
            // Subtracting the sum positions counted so far maps a column index to an index into
            // the visible children.
            AbstractDOMNode child = visibleChildren.get(i - pos);
            if (!(child instanceof DimensionElementElement) && this.countColumns(child, this.context) > 0) {
                // When the first non-leaf child is at startPos itself, the span still covers that
                // one column.
                return i == startPos ? i + 1 : i;
            }
        }
        return startPos + 1;
    }

    /**
     * tracks an incrementing column while walking the visible tree depth-first. When {@code node} matches
     * the current value of {@code offset} is returned and is equivalent to the column offset of the specified node.
     *
     * @param node   from which the column offset is to be determined
     * @param column currently viewed column
     * @return the column offset of given node relative to columns of the whole tree
     */
    private int getColumnOffset(AbstractDOMNode node, int column) {
        DimensionElement columnDimension = this.context.getColumnDimension();

        int parentVisibleSumChildren = countSummedDescendants(node);

        // Starts from the number of sum positions up to column, less the summed parents inside
        // node, and then counts DimensionElementElements passed in depth-first order.
        int offset = countSumPositionsThrough(column) - parentVisibleSumChildren;

        Deque<AbstractDOMNode> queue = new ArrayDeque<>(getVisibleChildren(columnDimension));
        // The dimension is queued after its children so that the search ends on it when node is
        // the dimension itself.
        queue.add(columnDimension);

        while (!queue.isEmpty()) {
            AbstractDOMNode current = queue.removeFirst();

            if (Util.equals(current, node)) {
                return offset;
            } else {
                List<AbstractDOMNode> visibleChildren = this.getVisibleChildren(current);
                if (!visibleChildren.isEmpty()) {
                  // Children are pushed in reverse so the first child ends up at the head and
                  // document order is kept.
                  for (int i = visibleChildren.size() - 1; i >= 0; i--) {
                        queue.addFirst(visibleChildren.get(i));
                    }
                }
            }

            if (current instanceof DimensionElementElement) {
                offset++;
            }
        }

        // Reached only if node is not in the visible tree of the column dimension.
        throw new IllegalStateException("snh"); // something is wrong if we have no folder to return, at least the column dimension should have been returned
    }

     /**
      * Depth counts steps up to the node just below a DimensionElement, so a direct child of the
      * dimension has depth 0 and a null node gives 0.
      */
     private int getDepth (@Nullable AbstractDOMNode d){
        int res = 0;

        AbstractDOMNode curr = d;
        while (curr != null && curr.getParent() != null) {
            if (curr.getParent() instanceof DimensionElement) {
                break;
            }
            res++;
            curr = curr.getParent();
        }
        return res;
    }
}
