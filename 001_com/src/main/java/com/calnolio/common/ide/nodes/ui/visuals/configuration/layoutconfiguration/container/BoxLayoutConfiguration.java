/*
 * Keeps an ordered list of references to child nodes of a pane and saves them alongside the
 * inherited layout settings. The loading constructor rebuilds the references from the
 * "keyChildrenNodes" list in a property map. fillPropertyMap writes them back in the same shape,
 * and getGrowingComponents resolves them to nodes on demand. A nested property change operation is
 * registered once when the class is initialized. It lets the edit controller read the list by that
 * property name and compare a new value against the old one.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.container;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.pane.AbstractPaneVisualNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;

import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

public class BoxLayoutConfiguration extends AbstractLayoutConfiguration<AbstractPaneVisualNode> {
    public static final String PROPERTY_PERSISTENT = "persistentRepresentation";
    public static final String PROPERTY_CHILDREN_GROWING_CONSTRAINT = "keyChildrenNodes";
    /**
     * Holds references rather than nodes, so each read resolves through a NodeResolver. Order is
     * kept from load or set through to save.
     */
    private final List<NodeReference<VisualIDENode<?, ?>>> growingComponentReferences = new ArrayList<>();

    public BoxLayoutConfiguration(@NotNull AbstractVisualNode owner) {
        // The owner is cast to AbstractPaneVisualNode, so passing any other visual node type fails
        // here with a ClassCastException.
        super((AbstractPaneVisualNode) owner, TextType.NO_TEXT);
    }

    public BoxLayoutConfiguration(@NotNull AbstractVisualNode owner, @NotNull ImportHandler importHandler, @NotNull Map<String, Data> propertyMap) {
        super((AbstractPaneVisualNode) owner, importHandler, propertyMap);

        // Runs after the field initializer, so the reference list already exists. The map must
        // hold the children key as a ReadableDataList.
        loadGrowingComponents(owner, importHandler, propertyMap);
    }

    public List<VisualIDENode<?, ?>> getGrowingComponents(NodeResolver nodeResolver) {
        // Resolves every reference on each call and returns a fresh list in stored order, so
        // callers may change the result without touching the stored references.
        return growingComponentReferences.stream().map(node -> node.getNode(nodeResolver)).collect(Collectors.toList());
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        super.fillPropertyMap(propertyMap);

        var growingChildrenMapList =
                JdkCollectionBridge.asYdkObjectIterable(growingComponentReferences).map(reference -> {
                    var map = new HashMap<String, Data>();
                    reference.fillPropertiesMap(PROPERTY_PERSISTENT, map);
                    return PropertyMapDataUtil.wrapPropertyMap(map);
                });
        propertyMap.put(PROPERTY_CHILDREN_GROWING_CONSTRAINT, ReadableDataList.valueOf(IList.ofAll(growingChildrenMapList)));
    }

    private void setGrowingComponents(@NotNull List<VisualIDENode<?, ?>> newComponents, @NotNull NodeResolver nodeResolver) {
        // All new references are built before any old one is touched, so an exception from
        // setNewNode leaves the current list unchanged.
        var newReferences = new ArrayList<NodeReference<VisualIDENode<?, ?>>>();

        for (var node : newComponents) {
            var nodeReference = new NodeReference<VisualIDENode<?, ?>>(getOwner());
            nodeReference.setNewNode(node, nodeResolver, getOwner());
            newReferences.add(nodeReference);
        }

        // Old references are killed with the resolver before the list is cleared, so they are
        // released rather than just dropped.
        growingComponentReferences.forEach(node -> node.kill(nodeResolver));
        growingComponentReferences.clear();

        growingComponentReferences.addAll(newReferences);
    }

    private void loadGrowingComponents(@NotNull AbstractVisualNode owner,
                                       @NotNull ImportHandler importHandler,
                                       @NotNull Map<String, Data> propertyMap) {
        // The cast expects the shape written by fillPropertyMap. A missing key gives null, and the
        // loop below then throws.
        var childrenList = (ReadableDataList) propertyMap.get(PROPERTY_CHILDREN_GROWING_CONSTRAINT);

        for (var growingChildrenMap : childrenList) {
            var growingChildrenMapContent =
                    PropertyMapDataUtil.unwrapPropertyMap((ReadableDataMap) growingChildrenMap);
            var nodeReference = new NodeReference<VisualIDENode<?, ?>>(owner);
            // Reads the node identity from the entry stored under "persistentRepresentation", the
            // same key fillPropertyMap writes with, resolving it through the import handler.
            nodeReference.initByUUID(importHandler, growingChildrenMapContent, PROPERTY_PERSISTENT, owner);
            growingComponentReferences.add(nodeReference);
        }
    }

    static {
        // Runs once per class load, so the operation is registered only after this class is first
        // initialized.
        IDENodeEditController.registerPropertyChangeOperation(new KeyChildrenNodesOperation());
    }

    private static class KeyChildrenNodesOperation extends AbstractPropertyChangeOperation<AbstractPaneVisualNode<BoxLayoutConfiguration>, List<VisualIDENode<?, ?>>> {

        @Override
        public String getPropertyName() {
            return PROPERTY_CHILDREN_GROWING_CONSTRAINT;
        }

        @Override
        public List<VisualIDENode<?, ?>> getValue(IDEContext context, AbstractPaneVisualNode<BoxLayoutConfiguration> node) {
            return node.getLayoutConfiguration().getGrowingComponents(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractPaneVisualNode<BoxLayoutConfiguration> node, List<VisualIDENode<?, ?>> value, List<VisualIDENode<?, ?>> oldValue) {
            // List equality compares element by element in order, so the same nodes in a different
            // order count as a change.
            var hasChanged = !value.equals(oldValue);
            if (hasChanged) {
                node.getLayoutConfiguration().setGrowingComponents(oldValue, context.getExternalAccessManager().getNodeResolver());
            }
            return hasChanged;
        }
    }
}
