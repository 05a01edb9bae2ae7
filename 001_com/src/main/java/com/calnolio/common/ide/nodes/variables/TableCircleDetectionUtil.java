/*
 * Builds predicates that detect reference cycles among table nodes, table views and table sources.
 * Each private wrapper adapts one kind of node to CircleNode and lists the nodes it links to.
 * IDECirclePredicate receives the start node, the class of candidate nodes and the wrapper
 * constructor to walk with. View and source wrappers alternate: a table node's descendant is its
 * base table source and a source's descendant is its primary table, while table nodes also follow
 * their script-table columns to other table nodes.
 */
package com.calnolio.common.ide.nodes.variables;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.IDETableView;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableNode;
import com.calnolio.common.ide.nodes.ui.elements.TableSource;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.nodes.valuesource.ScriptTableValueSourceConfiguration;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.Iterator;
import java.util.function.Predicate;

import ln.base_util.IteratorUtil;

import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;

public class TableCircleDetectionUtil {

    private static class TableViewCircleNode extends AbstractIDECircleNode<AbstractTableNode> {

        private TableViewCircleNode(NodeResolver nodeResolver, @NotNull AbstractTableNode innerNode) {
            super(nodeResolver, innerNode);
        }

        @Override
        public Iterator<? extends CircleNode> getDescendants() {
            // Only an IDETableNode has a base table source to follow; for any other table node the
            // walk stops here with an empty iterator.
            if (innerNode instanceof IDETableNode) {
                //TableNode is used as source for other TableNode
                return getSingleOrEmptyIterator(((IDETableNode) innerNode).getBaseTableViewNode(nodeResolver), TableSourceCircleNode::new);
            }
            return IteratorUtil.getEmptyIterator();
        }
    }

    private static class TableSourceCircleNode extends AbstractIDECircleNode<TableSource> {

        private TableSourceCircleNode(NodeResolver nodeResolver, TableSource tableSource) {
            super(nodeResolver, tableSource);
        }

        @Override
        public Iterator<? extends CircleNode> getDescendants() {
            // Steps from a source back to its primary table, wrapped as a view node so the walk
            // can continue alternating.
            return getSingleOrEmptyIterator(innerNode.getPrimaryTable(nodeResolver), TableViewCircleNode::new);
        }
    }

    private static class TableNodeCircleNode extends AbstractIDECircleNode<IDETableNode> {

        private TableNodeCircleNode(NodeResolver nodeResolver, IDETableNode node) {
            super(nodeResolver, node);
        }

        @Override
        public Iterator<? extends CircleNode> getDescendants() {
            // The filter checks the value source type before casting, so the cast to
            // ScriptTableValueSourceConfiguration is valid; each remaining column yields the table
            // node its table reference resolves to as the next step.
            return innerNode.getColumnMetaData().getColumnList().stream().filter(column -> column.getValueSourceConfiguration().getValueSource() == ValueSourceType.ScriptTable &&
                    !((ScriptTableValueSourceConfiguration) column.getValueSourceConfiguration()).pointsToTable(null))
                    .map(col -> new TableNodeCircleNode(nodeResolver, ((ScriptTableValueSourceConfiguration) col.getValueSourceConfiguration()).getTableReference(nodeResolver))).iterator();
        }
    }

    /**
     * Starts at a table node and follows only column references between table nodes; candidates
     * are IDETableNode instances.
     */
    public static Predicate<IDENode> getCircleDetectionPredicateForIDETableNode(NodeResolver nodeResolver, IDETableNode node) {
        return new IDECirclePredicate<>(nodeResolver, node, IDETableNode.class, TableNodeCircleNode::new);
    }
    /**
     * Same kind of start node but walks source/view links instead; candidates are TableSource
     * nodes.
     */
    public static Predicate<IDENode> getCircleDetectionPredicate(NodeResolver nodeResolver, IDETableNode node) {
        return new IDECirclePredicate<>(nodeResolver, node, TableSource.class, TableSourceCircleNode::new);
    }

    /**
     * Starts from a table view and walks source/view links; candidates are AbstractTableNode
     * instances.
     */
    public static Predicate<IDENode> getCircleDetectionPredicate(NodeResolver nodeResolver, IDETableView view) {
        return new IDECirclePredicate<>(nodeResolver, view, AbstractTableNode.class, TableViewCircleNode::new);
    }
}
