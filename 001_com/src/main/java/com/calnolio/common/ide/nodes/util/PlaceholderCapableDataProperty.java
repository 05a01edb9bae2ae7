/*
 * Holds a property value that is either a literal Data value or a reference to an IDEFieldNode
 * used as a placeholder, whose value is fetched only when read. getReplacedData takes the value
 * from a DataProvider when the reference is set and otherwise uses the stored literal, then
 * coerces either one with the target type's accept. setPlaceholder and setData each reset the
 * other side, so after either call only one source drives the value. The state is saved as a
 * property map under the data and placeHolder keys, and the ObjectCreator rebuilds it with a
 * PartialImportHandler that is closed once construction ends.
 */
package com.calnolio.common.ide.nodes.util;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class PlaceholderCapableDataProperty implements ComplexProperty<ReadableDataMap<Text, Data>> {

    private static final String PROPERTY_DATA = "data";
    private static final String PROPERTY_PLACEHOLDER = "placeHolder";

    /**
     * The owning node is passed to the reference as its owner and is cast to IDENodeListener
     * whenever a new placeholder is set, so it must implement that interface.
     */
    private AbstractIDENode node;
    private Data data;
    private final NodeReference<IDEFieldNode> placeholderReference;

    public <T extends AbstractIDENode & IDENodeListener> PlaceholderCapableDataProperty(T node, UserDefinedDataType dataType) {
        this.node = node;
        // A new property starts with the type's NIL value and no placeholder.
        this.data = dataType.NIL();
        this.placeholderReference = new NodeReference<>(node);
    }

    public <T extends AbstractIDENode & IDENodeListener> PlaceholderCapableDataProperty(ImportHandler importHandler, T node, ReadableDataMap<Text, Data> persistentRepresentation) {
        this.node = node;
        Map<String, Data> internal = PropertyMapDataUtil.unwrapPropertyMap(persistentRepresentation);
        this.data = internal.get(PROPERTY_DATA);
        this.placeholderReference = new NodeReference<>(node);
        // Restores the placeholder link from the entries fillPropertiesMap wrote under
        // placeHolder, with the owning node registered as listener.
        this.placeholderReference.initByUUID(importHandler, internal, PROPERTY_PLACEHOLDER, node);
    }

    public PlaceholderCapableDataProperty(PlaceholderCapableDataProperty original, NodeResolver nodeResolver) {
        this.node = original.node;
        this.data = original.getData();
        this.placeholderReference = new NodeReference<>(node);
        // The original's field is resolved and set again on a fresh reference, so this copy
        // registers its owner as listener through its own reference; an unset original leaves the
        // copy without a placeholder.
        if (original.isPlaceholderSet()) {
            this.placeholderReference.setNewNode(original.getPlaceholder(nodeResolver), nodeResolver, (IDENodeListener) node);
        }
    }

    public Data getReplacedData(UserDefinedDataType dataType, DataProvider dataProvider) {
        Data retrievedData;
        if (this.placeholderReference.isSet()) {
            // With a placeholder set, the stored literal is ignored and the value comes from the
            // provider under the field's DashboardDataKey.
            retrievedData = dataProvider.getValue(this.placeholderReference.createDashboardDataKey());
        } else {
            retrievedData = this.data;
        }
        // Both branches pass through accept, so a provider value is coerced to the target type in
        // the same way as the literal.
        return dataType.accept(retrievedData);
    }

    public void updateData(UserDefinedDataType dataType) {
        // Re-coerces the stored literal, for example after the target type changed; the
        // placeholder is left untouched.
        this.data = dataType.accept(this.data);
    }

    public Data getData() {
        return this.data;
    }

    public boolean isPlaceholderSet() {
        return this.placeholderReference.isSet();
    }

    public boolean pointsToNode(IDENode node) {
        return this.placeholderReference.pointsToNode(node);
    }

    public boolean pointsToNode(DashboardDataKey nodeKey) {
        return this.placeholderReference.pointsToNode(nodeKey);
    }

    public void updateNodeKey(NodeResolver nodeResolver, IDENodeKeyChangeContext context) {
        this.placeholderReference.updateNodeKey(nodeResolver, context);
    }

    public void setPlaceholder(IDEFieldNode placeholderField, NodeResolver nodeResolver) {
        this.placeholderReference.setNewNode(placeholderField, nodeResolver, (IDENodeListener) this.node);
        // The literal is reset to NIL of the field's type, so no stale literal of another type
        // remains beside the placeholder.
        this.data = placeholderField.getUserDefinedDataType(nodeResolver).NIL();
    }

    public void setData(Data data, NodeResolver nodeResolver) {
        this.data = data;
        // Setting a literal drops any placeholder, so getReplacedData returns this value from then
        // on.
        this.placeholderReference.clear(nodeResolver);
    }

    @Override
    public void kill(IDEContext ideContext) {
        this.placeholderReference.kill(ideContext.getExternalAccessManager().getNodeResolver());
    }

    @NotNull
    @Override
    public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        return (context, node, persistentRepresentation) -> {
            try (final PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode()
                    .get(), context.getExternalAccessManager().getNodeResolver())) {
                return new PlaceholderCapableDataProperty(importHandler, (AbstractIDENode & IDENodeListener) node, persistentRepresentation);
            }
        };
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> internal = new HashMap<>();
        internal.put(PROPERTY_DATA, this.data);
        this.placeholderReference.fillPropertiesMap(PROPERTY_PLACEHOLDER, internal);
        return PropertyMapDataUtil.wrapPropertyMap(internal);
    }

    public IDEFieldNode getPlaceholder(NodeResolver nodeResolver) {
        return this.placeholderReference.getNode(nodeResolver);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceholderCapableDataProperty that = (PlaceholderCapableDataProperty) o;

        if (!this.data.equals(that.data))
            return false;
        // Two properties are equal when their literals are equal and their references point to the
        // same node.
        return this.placeholderReference.pointsToNode(that.placeholderReference);
    }

    @Override
    public int hashCode() {
        // Only the literal is hashed, which stays consistent with equals because equal properties
        // always have equal data.
        return this.data.hashCode();
    }
}
