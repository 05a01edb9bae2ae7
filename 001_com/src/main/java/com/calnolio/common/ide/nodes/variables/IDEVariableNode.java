/*
 * Models a variable node whose type comes from a TypeSource and whose current value is held in an
 * observable property. Both are persisted as two properties and read back in the import
 * constructor, where the type source rebuilds the stored value. Edits go through the two get/set
 * operations registered in initEditControllerProperties. As an IDENodeListener the node follows
 * the node its type refers to: deletion resets the type to Text, a key change rewrites the stored
 * key, and a change to a type-relevant property re-announces the type and converts the value.
 * Replacing the type source first kills the old one and then converts the current value to the new
 * type.
 */
package com.calnolio.common.ide.nodes.variables;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.data.TypeSource;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.interfaces.ReferenceableNode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.DataTypeRowBuilder;
import com.calnolio.common.ide.sections.variable.VariableValueTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class IDEVariableNode extends AbstractIDENode implements IDENodeListener, RowBuilderConfigIDENode, ReferenceableNode {

    /**
     * Used both as persistence keys and as names of the registered property-change operations, so
     * renaming them stops previously stored nodes from loading their type and value.
     */
    public static final String PROPERTY_TYPE_SOURCE = "propertyVariableTypeSource";
    public static final String PROPERTY_VALUE = "propertyVariableValue";

    /**
     * Node classes that may serve as the type: user-defined data types and data structures.
     */
    private static final NodeClassSet typeNodeClasses = NodeClassSet.of(UserDefinedDataIDENode.class, IDEDataStructureNode.class);

    /**
     * Never null after construction: both constructors create it, and writeTypeSource assigns a
     * new one right after killing the old one.
     */
    @NotNull
    private TypeSource typeSource;
    /**
     * Starts as Text.NIL, matching the Text type a newly created node gets in its first
     * constructor.
     */
    private ObjectProperty<Object> valueProperty = new SimpleObjectProperty<>(Text.NIL);

    /**
     * Properties of the referenced type node that affect this variable's type; nodeChanged ignores
     * changes to any other property.
     */
    private static final List<String> propertyNameList = Collections.unmodifiableList(Arrays.asList(
            "name",
            "baseDataType",
            "constraintType",
            "constraintConfigurationType",
            "propertyEntryList",
            "propertySubStructure"));

    public IDEVariableNode(IDEContext context, NewNodeConfigurationContainer cfg) {
        super(context, cfg);
        // A new node is typed as Text; its value stays Text.NIL until set.
        this.typeSource = TypeSource.createTypeSource(context, this, Text.TYPE);
    }
    public IDEVariableNode(ImportHandler importContext, Map<String, Data> properties) {
        super(importContext, properties);
        // Order matters: the type source has to exist before it can rebuild the stored value in
        // the next line.
        this.typeSource = TypeSource.createTypeSource(importContext, this, PropertyData.getReadableDataMap(properties, PROPERTY_TYPE_SOURCE));
        this.valueProperty.set(typeSource.createValue(importContext, properties.get(PROPERTY_VALUE)));
    }

    public static void initEditControllerProperties() {
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_VARIABLE_NODE, DefaultRowBuilderTab.TAB_META_INFO,
                VariableValueTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(new DefaultPropertyChangeOperation<>(PROPERTY_TYPE_SOURCE,
                        IDEVariableNode::readTypeSource,
                        IDEVariableNode::writeTypeSource),
                new DefaultPropertyChangeOperation<>(PROPERTY_VALUE,
                        IDEVariableNode::getValue,
                        IDEVariableNode::setValue));
    }

    /**
     * Returns whether the value changed; when Util.equals finds the new value equal to the current
     * one, the property is left untouched and false is returned.
     */
    public boolean setValue(Object value) {
        boolean changed = !Util.equals(valueProperty.get(), value);
        if (changed) {
            this.valueProperty.set(value);
        }
        return changed;
    }

    public Object getValue() {
        return valueProperty.get();
    }

    @NotNull
    public TypeSource getTypeSource() {
        return typeSource;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_VARIABLE_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.VARIABLE;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return typeNodeClasses;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Acts only when the deleted node is this variable's type source: the source is killed and
        // the type falls back to Text within the current action.
        if (typeSource.hasEqualSource(killContext.getDashboardDataKey())) {
            typeSource.kill(context);
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_TYPE_SOURCE, Text.TYPE);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        if (typeSource.hasEqualSource(keyChangeContext.getOldNodeKey())) {
            // Only when the old key matched the type source does a NodeKeyUpdateAction rewrite the
            // stored source key through the resolver and the change context.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, (dpNode, resolver, changeContext) ->
                    typeSource.updateSourceKey(resolver, changeContext), keyChangeContext));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
        // Both checks are needed: the changed node must be the type source and the property must
        // be listed in propertyNameList; e.g. a change to "name" passes, while an unlisted
        // property is ignored.
        if (typeSource.hasEqualSource(node) && isPersistedProperty(evt.getPropertyName())) {
            // Re-announces the type source with a null old value and the freshly resolved source,
            // then converts the current value to the possibly altered type within the current
            // action.
            firePropertyChangeEvent(context, PROPERTY_TYPE_SOURCE, null,
                    readTypeSource(context));
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_VALUE, getTypeSource().convertValue(getValue()));
        }
    }

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferenceAbility() {
        return EnumSet.of(PasteReferenceAction.NodeAccessType.VARIABLE_REFERENCE, PasteReferenceAction.NodeAccessType.VARIABLE_VIEW);
    }

    @Override
    protected void doKill(IDEContext context) {
        // Releases the type source when this node itself is deleted.
        typeSource.kill(context);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        properties.put(PROPERTY_TYPE_SOURCE, typeSource.getPersistentRepresentation());
        // The value is stored through the type source, and the import constructor needs the type
        // stored beside it to rebuild this value.
        properties.put(PROPERTY_VALUE, typeSource.getPersistentValue(valueProperty.get()));
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager accessManager) {

    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        // Node kinds offered for picking the type; the reference panel is set to NOT_DELETABLE
        // mode and has no third argument.
        List<NodeClassType> supportedTypeNodeClasses = Arrays.asList(
                NodeClassType.STATIC_DATA_TYPE_NODE, NodeClassType.IMPORT_DATA_TYPE_NODE, NodeClassType.DEFINED_DATA_TYPE_NODE, NodeClassType.DATA_STRUCTURE_NODE);

        return Collections.singletonList(new DataTypeRowBuilder(PROPERTY_TYPE_SOURCE, NodeReferencePanel.NodeReferencePanelMode.NOT_DELETABLE, null, UIText.DE("Typ"), supportedTypeNodeClasses));
    }

    @NotNull
    private Object readTypeSource(IDEContext context) {
        // Serves as the getter of the type-source operation and as the new value announced in
        // nodeChanged, resolved through the current node resolver.
        return typeSource.getSource(context.getExternalAccessManager().getNodeResolver());
    }

    private void writeTypeSource(IDEContext context,  @NotNull Object source) {
        // The old source is killed before a new one is created from the given source object.
        typeSource.kill(context);
        typeSource = TypeSource.createTypeSource(context, this, source);
        // For a data-type source the value conversion joins the current action; for other source
        // kinds it is queued as a separate PropertyChangeAction through
        // executeAfterUndoBeforeCurrentAction.
        if (typeSource.getType() == TypeSource.TypeSourceType.DATA_TYPE) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_VALUE, typeSource.convertValue(getValue()));
        } else {
            context.getActionHandler().executeAfterUndoBeforeCurrentAction(context,
                    new PropertyChangeAction(context, this, PROPERTY_VALUE, typeSource.convertValue(getValue())));
        }
    }

    private boolean isPersistedProperty(String property) {
        // Linear lookup in the fixed six-entry list.
        return propertyNameList.contains(property);
    }
}
