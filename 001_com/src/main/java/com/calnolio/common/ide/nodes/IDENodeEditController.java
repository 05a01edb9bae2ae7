/*
 * Static registry shared by the whole process, holding property change operations, node
 * properties, property dependencies and the meta infos for detail-panel tabs and overview panels.
 * The register methods throw IllegalStateException when a key is taken, while the ensure methods
 * tolerate it: for operations they keep the existing entry if its class matches, and for meta
 * infos they overwrite it. Operations are looked up by full property name, whereas properties and
 * dependencies are looked up by the part of the name before the first dot. All maps are plain
 * HashMaps filled by these static methods.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.property.IDENodeProperty;
import com.calnolio.common.ide.nodes.property.PropertyDependency;
import com.calnolio.common.ide.sections.IDEDetailPanelOverviewPanel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.PropertyChangeOperation;
import com.calnolio.common.ide.util.operations.OperationFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import ln.base_util.Predicates;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * EditController for IDE node properties.
 */
public final class IDENodeEditController {

    /**
     * One operation per property name, keyed by getPropertyName().
     */
    private static final Map<String, PropertyChangeOperation> propertyChangeOperations;
    /**
     * Keyed by the ID returned from IDENode.getNodeMetaInfoID, each holding an ordered list of
     * tabs.
     */
    private static final Map<NodeID, List<IDEDetailPanelTab.TabMetaInfo>> tabMetaInfos;
    private static final Map<NodeID, IDEDetailPanelOverviewPanel.OverviewPanelMetaInfo> overviewPanelMetaInfos;
    /**
     * Keyed by IDENodeProperty.getName(); getProperty matches only the first dot-separated segment
     * against it.
     */
    private static final Map<String, IDENodeProperty> properties;
    /**
     * Keyed by the name of the dependency's prerequisite property.
     */
    private static final Map<String, PropertyDependency> propertyDependencies;

    static {
        propertyChangeOperations = new HashMap<>();
        tabMetaInfos = new HashMap<>();
        overviewPanelMetaInfos = new HashMap<>();
        properties = new HashMap<>();
        propertyDependencies = new HashMap<>();
    }

    public static void registerPropertyChangeOperation(PropertyChangeOperation op, PropertyChangeOperation... ops) {
        // Each operation goes through putOperation, so on a duplicate name the earlier operations
        // stay registered and the duplicate has already replaced the old entry when the exception
        // is thrown.
        putOperation(op);
        for (PropertyChangeOperation o : ops)
            putOperation(o);
    }

    /**
     * Registers the given operation(s) if none was already defined for the respective property.
     * @param op the operation that should be registered
     * @param ops additional operations that should be registered
     */
    public static void ensurePropertyChangeOperation(PropertyChangeOperation op, PropertyChangeOperation... ops) {
        computeOperation(op);
        for (PropertyChangeOperation o : ops)
            computeOperation(o);
    }

    public static void registerPropertyChangeOperation(Stream<PropertyChangeOperation> ops) {
        // Same duplicate handling as the varargs form: the stream stops at the first duplicate
        // name.
        ops.forEach(IDENodeEditController::putOperation);
    }

    public static PropertyChangeOperation<IDENode, Object> getPropertyChangeOperation(String propertyName) {
        // Unchecked cast; returns null when no operation is registered under that exact name.
        return (PropertyChangeOperation<IDENode, Object>) propertyChangeOperations.get(propertyName);
    }

    /**
     * Registers the given TabMetaInfos, replacing any already registered for the given key.
     */
    public static void ensureTabMetaInfos(NodeID key, IDEDetailPanelTab.TabMetaInfo meta, IDEDetailPanelTab.TabMetaInfo... metas) {
        // Capacity fits the first meta plus the varargs.
        List<IDEDetailPanelTab.TabMetaInfo> metaList = new ArrayList<>(metas.length + 1);
        metaList.add(meta);
        metaList.addAll(Arrays.asList(metas));
        // Replaces the whole list for the key, not just adding to it.
        tabMetaInfos.put(key, metaList);
    }

    public static void registerTabMetaInfos(NodeID key, IDEDetailPanelTab.TabMetaInfo meta, IDEDetailPanelTab.TabMetaInfo... metas) {
        List<IDEDetailPanelTab.TabMetaInfo> metaList = new ArrayList<>(metas.length + 1);
        metaList.add(meta);
        metaList.addAll(Arrays.asList(metas));
        // The put has already replaced the old list before the exception, so the new list stays
        // registered.
        if (tabMetaInfos.put(key, metaList) != null)
            throw new IllegalStateException(String.format("Key %s already registered", key));
    }

    /**
     * Registers the given OverviewPanelMetaInfo for the given key.
     * NOTE the method performs {@link Map#put(Object, Object)}, i.e. overwrites existing mapping.
     */
    public static void ensureOverviewPanelMetaInfo(NodeID key, IDEDetailPanelOverviewPanel.OverviewPanelMetaInfo meta) {
        overviewPanelMetaInfos.put(key, meta);
    }

    /**
     * Registers the given OverviewPanelMetaInfo for the given key, throws if one was already registered.
     */
    public static void registerOverviewPanelMetaInfo(NodeID key, IDEDetailPanelOverviewPanel.OverviewPanelMetaInfo meta) {
        // As with the tab infos, the new meta is already stored when the exception is thrown.
        if (overviewPanelMetaInfos.put(key, meta) != null)
            throw new IllegalStateException(String.format("Overviewpanel for ID %s already registered", key));
    }

    public static void registerProperty(IDENodeProperty... properties0) {
        // A later property with the same name silently replaces the earlier one.
        for (IDENodeProperty property : properties0)
            properties.put(property.getName(), property);
    }

    public static IDENodeProperty getProperty(String propertyName) {
        // Example: "address.street" splits into "address" and "street", so the property registered
        // as "address" is returned, and the assertion checks that it accepts the full name. A name
        // without a dot is looked up whole.
        final String[] split = propertyName.split("\\.");
        final IDENodeProperty property = properties.get(split[0]);
        assert property == null || property.matchesPropertyName(propertyName) : property + " was assigned for property " + propertyName + ", but does not match it.";
        return property;
    }

    public static void registerPropertyDependency(PropertyDependency... dependencies0) {
        // One dependency per prerequisite name; a later one replaces the earlier.
        for (PropertyDependency dependence : dependencies0)
            propertyDependencies.put(dependence.getPrerequisiteProperty().getName(), dependence);
    }

    public static PropertyDependency getPropertyDependency(String propertyName) {
        final String[] split = propertyName.split("\\.");
        return propertyDependencies.get(split[0]);
    }

    public static @NotNull List<IDEDetailPanelTab.TabMetaInfo> getTabMetaInfos(@NotNull IDENode node) {
        List<IDEDetailPanelTab.TabMetaInfo> infos = tabMetaInfos.get(node.getNodeMetaInfoID());
        // Without registered tabs an empty list is returned, otherwise the stored list itself.
        return infos == null ? Collections.emptyList() : infos;
    }

    public static @Nullable IDEDetailPanelOverviewPanel.OverviewPanelMetaInfo getOverviewPanelMetaInfo(@NotNull IDENode node) {
        return overviewPanelMetaInfos.get(node.getNodeMetaInfoID());
    }

    public static Stream<PropertyChangeOperation> getOperationsByFilter(@Nullable IDENode filterBoundNode, Object propertyName){
        if (filterBoundNode == null) {
            // Without a node there is nothing to filter against, so no operations are returned.
            return Stream.empty();
        }
        // Only operations that implement OperationFilter take part; the order of the resulting
        // stream is not defined.
        return propertyChangeOperations.values().parallelStream()
                //only use filtered ones
                .filter(Predicates.isInstance(OperationFilter.class))
                .filter(operation -> ((OperationFilter) operation).test(filterBoundNode, propertyName));
    }

    private static void putOperation(PropertyChangeOperation op) {
        // put runs before the check, so a duplicate replaces the old operation and then throws.
        if (propertyChangeOperations.put(op.getPropertyName(), op) != null) {
            throw new IllegalStateException(String.format("Key '%s' already registered", op.getPropertyName()));
        }
    }

    private static void computeOperation(PropertyChangeOperation op) {
        // compute leaves the mapping unchanged when mergeOperation throws.
        propertyChangeOperations.compute(op.getPropertyName(), mergeOperation(op));
    }

    private static BiFunction<? super String, ? super PropertyChangeOperation, ? extends PropertyChangeOperation> mergeOperation(PropertyChangeOperation newOp) {
        // Example: ensuring a second DefaultPropertyChangeOperation for "name" keeps the first
        // one, while ensuring a DefaultReadPropertyChangeOperation for a name held by a
        // DefaultPropertyChangeOperation throws IllegalArgumentException.
        return (propertyName, oldOp) -> {
            if (oldOp == null)
                return newOp;
            else if (oldOp.getClass().equals(newOp.getClass()))
                return oldOp;
            else
                throw new IllegalArgumentException("Tried to register duplicate operation for property '" + propertyName + " with mismatching class. Original class was " + oldOp.getClass().getName() + "; new class is " + newOp.getClass().getName());
        };
    }

}
