package com.calnolio.common.ide.util;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.tasks.TaskConfigurationHolder;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import ln.base_data.DataType;
import ln.base_data.other.Bool;
import ln.base_util.Util;

import calnolio.api.dashboard.data.TableValueSourceType;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class that provides functionality of much used filters.
 */
public class IDEPredicates {

    private IDEPredicates() {
        throw new AssertionError();
    }

    /**
     * @return the negated predicate of the given predicate
     */
    public static <T> Predicate<T> negate(Predicate<T> predicate) {
        return (t -> !predicate.test(t));
    }

    /**
     * Filters the valid {@link IDEFieldNode} which aren't constants.
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterNonConstantFields() {
        // The constant flag must report false; a node of another type never passes.
        return t -> t instanceof IDEFieldNode && ((IDEFieldNode) t).isConstant().isFalse();
    }

    /**
     * Filters the valid {@link IDETableNode} which aren't constant tables.
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterNonConstantTables() {
        // Only tables sourced from a system variable count as constant here.
        return t -> t instanceof IDETableNode && ((IDETableNode) t).getTableValueSourceType() != TableValueSourceType.SYSTEM_VARIABLE;
    }

    /**
     * Filters a valid {@link IDEFieldNode} which have the same {@link DataType}.
     * @param resolver the node resolver to resolve type childs
     * @param dataType that all field nodes should be filtered which have the same data type
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterDataType(NodeResolver resolver, @NotNull DataType<?> dataType) {
        // The field's user-defined type is resolved to its base type first, so aliases of the same
        // base type match.
        return t -> t instanceof IDEFieldNode && dataType.equals(((IDEFieldNode) t).getUserDefinedDataType(resolver).getBaseDataType());
    }

    /**
     * Filters a valid {@link IDEFieldNode} whose {@link DataType} is in the given collection.
     * @param resolver  the node resolver to resolve type childs
     * @param dataTypes the collection where each data type should be filtered which has matching data type
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterDataTypes(NodeResolver resolver, Collection<? extends DataType> dataTypes) {
        return t -> t instanceof IDEFieldNode && dataTypes.contains(((IDEFieldNode) t).getUserDefinedDataType(resolver).getBaseDataType());
    }

    /**
     * Filters a valid {@link AbstractTableNode} whose columns match the columns of the given
     * table.
     * @param resolver   the node resolver to resolve type childs
     * @param columnData the table whose column definition should be matched
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterMatchingTables(NodeResolver resolver, AbstractTableNode columnData) {
        return t -> t instanceof AbstractTableNode && ((AbstractTableNode) t).getColumnMetaData().matches(resolver, columnData.getColumnMetaData());
    }

    /**
     * Filters a valid {@link ConnectionNode} that have expected {@link DataType}.
     * @param dataType that all connections should be filtered which can covers the given data type
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterConnectionDataType(DataType<?> dataType) {
        return t -> t instanceof ConnectionNode && ((ConnectionNode) t).getNecessaryDataType().equals(dataType);
    }

    /**
     * Filters all valid selection that have a specific IDENode.
     * @param clazz that all nodes should be filtered whose class is assignable from the given class
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterClass(Class<? extends IDENode> clazz) {
        // This holds when the node's runtime class is the given class or a supertype of it, not a
        // subclass.
        return t -> t.getClass().isAssignableFrom(clazz);
    }

    /**
     * Filters all valid selection that have a specific IDENode.
     * @param classes all valid classes where the corresponding nodes should be filtered
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterClasses(Collection<Class<? extends IDENode>> classes) {
        // The same direction as filterClass applies; an empty collection matches nothing.
        return t -> classes.stream().anyMatch(c -> t.getClass().isAssignableFrom(c));
    }

    /**
     * Filters the given node that share the same parent.
     * @param node that all nodes should be filtered that doesn't share the same parent
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterParent(IDENode node) {
        // A node without a parent makes this throw a NullPointerException.
        return t -> t.getParent().equals(node.getParent());
    }

    /**
     * Filters all selection that not belonging to the given visibility.
     * @param visibility that should be filtered
     * @return the filter implementation
     */
    public static Predicate<IDENode> restrictVisibility(Visibility visibility) {
        // Nodes with the given visibility are rejected, and all others pass.
        return t -> t.getVisibility() != visibility;
    }

    /**
     * Filters nodes that have a parent and the same package.
     * @param node that all package node should be filtered out which aren't part of the same package
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterSamePackage(@NotNull AbstractIDENode node) {
        return t -> {
            if (t instanceof AbstractIDENode) {
                AbstractIDENode other = (AbstractIDENode) t;
                // Both nodes must have a parent; root nodes never match, even with equal package
                // nodes.
                return other.getParent() != null && node.getParent() != null && Util.equals(other.getPackageNode(), node.getPackageNode());
            }
            return false;
        };
    }

    /**
     * @param nodes the list of node classes that should contain one of the specified classes.
     * @return a predicate over those nodes that only matches if the nodes class is equal to one of the given nodes.
     */
    public static <T extends IDENode> Predicate<T> inNodeClassTypes(Collection<NodeClassType> nodes) {
        return t -> nodes.contains(t.getNodeClassType());
    }

    /**
     * Filters a valid {@link TaskConfigurationHolder} which has exactly one output {@link TaskParameter}
     * of the boolean type.
     * @param context the context of the ide
     * @return the filter implementation
     */
    public static Predicate<IDENode> filterTaskNodeHasBoolOutputParameter(IDEContext context) {
        return t -> {
            TaskConfigurationHolder taskConfigurationHolder;
            if (t instanceof TaskConfigurationHolder) {
                taskConfigurationHolder = (TaskConfigurationHolder) t;
            } else {
                taskConfigurationHolder = null;
            }
            if (taskConfigurationHolder != null) {
                List<TaskParameter> outputParameterList = taskConfigurationHolder
                        .getTaskConfiguration(context.getExternalAccessManager().getNodeResolver())
                        .getTaskParameterHandler()
                        .getOutputParameterList();
                // Exactly one output parameter is required, so tasks with several outputs are
                // rejected even if one is Bool.
                if (outputParameterList.size() == 1 &&
                        outputParameterList
                                .get(0)
                                .getDataTypeBuilder()
                                .getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver())
                                .getBaseDataType()
                                .equals(Bool.TYPE)) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * @param node the node that should be excluded by the filter
     * @return the predicate that accepts every node except the given node
     */
    public static Predicate<IDENode> filterNode(IDENode node) {
        // The node itself is the receiver of equals, so a null node throws while a null candidate
        // is rejected.
        return n -> !node.equals(n);
    }

    /**
     * Filters if a node has expected class.
     * @param clazz class that a node should be checked if it has matching class.
     * @return the filter implementation
     */
    public static <T> Function<IDENode, T> createFilterFunction(Class<T> clazz) {
        return (t -> {
            if (clazz.isInstance(t)) {
                // The cast is unchecked but guarded by isInstance; a non-matching node maps to
                // null, so callers filter out nulls.
                return (T) t;
            } else {
                return null;
            }
        });
    }

    /**
     * @param classes the set of node classes the tested object is checked against
     * @return the predicate that returns <code>true</code> if the object is not <code>null</code> and an instance of
     * one of the classes of the given set
     */
    public static Predicate<Object> inNodeClassSet(NodeClassSet classes) {
        // The direction is the reverse of filterClass: here subclasses of a listed type match.
        return nodeObject -> nodeObject != null && classes.stream().anyMatch(type -> type.isAssignableFrom(nodeObject.getClass()));
    }
}
