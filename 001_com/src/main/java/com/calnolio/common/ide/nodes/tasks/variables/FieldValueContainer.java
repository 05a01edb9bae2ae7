/*
 * Pairs a reference to one field node with a value property that can hold literal data or a
 * placeholder, as one entry of a SetFieldValuesTaskNode. It can be built from a field node, from
 * persisted data through an import handler, or as a copy of another container. The value property
 * is kept in the field's data type: setNewNode and nodeChanged retype it when the field or its
 * data type changes. nodeKilled and nodeKeyChanged react to nodes the value property refers to.
 * Persistence stores the reference under "fieldNode" and the value under "value" in a wrapped
 * property map.
 */
package com.calnolio.common.ide.nodes.tasks.variables;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.PlaceholderCapableDataProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class FieldValueContainer implements ComplexProperty<ReadableDataMap<Text, Data>>,
        NodeDependentProperty<FieldValueContainer> {
    private final NodeReference<IDEFieldNode> fieldNodeReference;
    private final PlaceholderCapableDataProperty valueProperty;

    /**
     * The field's data type is resolved immediately, so the new value property starts typed to
     * that field.
     */
    public FieldValueContainer(IDEContext context, SetFieldValuesTaskNode taskNode, IDEFieldNode fieldNode) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();

        this.fieldNodeReference = new NodeReference<>(taskNode);
        this.fieldNodeReference.setNewNode(fieldNode, nodeResolver, taskNode);
        this.valueProperty = new PlaceholderCapableDataProperty(taskNode, fieldNode.getUserDefinedDataType(nodeResolver));
    }

    /**
     * The reference is restored by UUID first; the value property is then rebuilt from the map
     * stored under VALUE_KEY.
     */
    public FieldValueContainer(ImportHandler importHandler, SetFieldValuesTaskNode taskNode, ReadableDataMap<Text, Data> persistentComplexProperty) {
        Map<String, Data> unpackedDataMap = PropertyMapDataUtil.unwrapPropertyMap(persistentComplexProperty);

        this.fieldNodeReference = new NodeReference<>(taskNode);
        this.fieldNodeReference.initByUUID(importHandler, unpackedDataMap, FIELD_NODE_KEY, taskNode);
        this.valueProperty = new PlaceholderCapableDataProperty(importHandler, taskNode, (ReadableDataMap)unpackedDataMap.get(VALUE_KEY));
    }

    /**
     * The new reference is registered with the given taskNode, which may differ from the other
     * container's owner; the value property is built from the other one's property.
     */
    public FieldValueContainer(IDEContext context, SetFieldValuesTaskNode taskNode, FieldValueContainer other) {
        this.fieldNodeReference = new NodeReference<>(taskNode);

        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        this.fieldNodeReference.setNewNode(other.getFieldNode(nodeResolver), nodeResolver, taskNode);
        this.valueProperty = new PlaceholderCapableDataProperty(other.valueProperty, nodeResolver);
    }

    public boolean pointsToNode(IDEFieldNode node) {
        return this.fieldNodeReference.pointsToNode(node);
    }

    public boolean pointsToNode(DashboardDataKey otherDataKey) {
        return this.fieldNodeReference.pointsToNode(otherDataKey);
    }

    public DashboardDataKey createDashboardDataKey() {
        return this.fieldNodeReference.createDashboardDataKey();
    }

    public IDEFieldNode getFieldNode(NodeResolver nodeResolver) {
        return this.fieldNodeReference.getNode(nodeResolver);
    }

    /**
     * The value property is retyped to the new field's data type only when the reference actually
     * changed; a false result leaves the value untouched.
     */
    public boolean setNewNode(IDEFieldNode newNode, NodeResolver nodeResolver, IDENodeListener owner, IDENodeListener... otherListeners) {
        boolean result = this.fieldNodeReference.setNewNode(newNode, nodeResolver, owner, otherListeners);

        if (result) {
            this.valueProperty.updateData(newNode.getUserDefinedDataType(nodeResolver));
        }

        return result;
    }

    public PlaceholderCapableDataProperty getValue() {
        return this.valueProperty;
    }

    /**
     * Keeps this container's own property object and copies only its content, taking the
     * placeholder if one is set and otherwise the data.
     */
    public void setValue(PlaceholderCapableDataProperty newValueProperty, NodeResolver nodeResolver) {
        if (newValueProperty.isPlaceholderSet()) {
            this.valueProperty.setPlaceholder(newValueProperty.getPlaceholder(nodeResolver), nodeResolver);
        } else {
            this.valueProperty.setData(newValueProperty.getData(), nodeResolver);
        }

    }

    /**
     * Delegates to the value property with the data type and provider supplied by the caller.
     */
    public Data getReplacedData(UserDefinedDataType udd, DataProvider dataProvider) {
        return this.valueProperty.getReplacedData(udd, dataProvider);
    }

    /**
     * Releases both the field reference and the value property.
     */
    public void kill(IDEContext context) {
        this.fieldNodeReference.kill(context.getExternalAccessManager().getNodeResolver());
        this.valueProperty.kill(context);
    }

    /**
     * Only the value property is checked, so a killed field node yields noOp here. When the value
     * refers to the killed node, the modifier writes the property's current data back through
     * setData.
     */
    public @NotNull ObjectModifier<FieldValueContainer> nodeKilled(@NotNull IDENodeKillContext killContext) {
        ObjectModifier<FieldValueContainer> modifier = ObjectModifier.noOp();

        if (this.valueProperty.pointsToNode(killContext.getDashboardDataKey())) {
            modifier = (context, other) -> {
                other.valueProperty.setData(other.valueProperty.getData(), context.getExternalAccessManager().getNodeResolver());
                return other;
            };
        }

        return modifier;
    }

    public @NotNull ObjectModifier<FieldValueContainer> nodeKeyChanged(@NotNull IDENodeKeyChangeContext keyChangeContext) {
        // The modifier updates the key inside the value property of the container it is applied
        // to, using the resolver from the context it runs in.
        if (this.valueProperty.pointsToNode(keyChangeContext.getOldNodeKey())) {
            return (context, other) -> {
                other.valueProperty.updateNodeKey(context.getExternalAccessManager().getNodeResolver(), keyChangeContext);
                return other;
            };
        } else {
            return ObjectModifier.noOp();
        }
    }

    public @NotNull ObjectModifier<FieldValueContainer> nodeChanged(@NotNull IDENode node, PropertyChangeEvent propertyChangeEvent) {
        // Reacts only when the changed node is this container's field and the event names
        // "keyDataTypeSource" or "keyDataType"; the new data type is read when the modifier runs,
        // not when it is created.
        if (node instanceof IDEFieldNode && this.pointsToNode((IDEFieldNode)node) && (propertyChangeEvent.getPropertyName().equals("keyDataTypeSource") || propertyChangeEvent.getPropertyName().equals("keyDataType"))) {
            IDEFieldNode fieldNode = (IDEFieldNode)node;
            return (context, other) -> {
                UserDefinedDataType newUDD = fieldNode.getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
                other.valueProperty.updateData(newUDD);
                return other;
            };
        } else {
            return ObjectModifier.noOp();
        }
    }

    public @NotNull ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        return (context, parentNode, persistentRepresentation) -> {
            // The IDE root must be a ProjectNode and parentNode a SetFieldValuesTaskNode; the
            // import handler is closed once the container is built.
            try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(), context.getExternalAccessManager().getNodeResolver())) {

                return new FieldValueContainer(importHandler, (SetFieldValuesTaskNode) parentNode, persistentRepresentation);
            }
        };
    }

    /**
     * Inverse of the import constructor: the reference under FIELD_NODE_KEY and the value's own
     * representation under VALUE_KEY.
     */
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> properties = new HashMap();
        this.fieldNodeReference.fillPropertiesMap(FIELD_NODE_KEY, properties);
        properties.put(VALUE_KEY, this.valueProperty.getPersistentRepresentation());
        return PropertyMapDataUtil.wrapPropertyMap(properties);
    }

    private static final String FIELD_NODE_KEY = "fieldNode";
    private static final String VALUE_KEY = "value";
}
