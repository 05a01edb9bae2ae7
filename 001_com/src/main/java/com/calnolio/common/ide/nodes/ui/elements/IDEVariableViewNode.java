/*
 * Displays one IDE variable node in the UI. It holds a NodeReference to the variable and caches
 * two values derived from the variable's type source: the qualified Java class name of its value
 * and the number of data structure entries. Both values are registered with the edit controller as
 * property change operations, so their private setters are reached by property name through
 * PropertyChangeAction. Two paths refresh them. The reference change operation sets the value
 * class when a new variable is chosen. nodeChanged resets both values in one compound action when
 * the referenced variable's type source changes. fillInAdditionalProperties writes all three
 * values under the keys that the import constructor reads back.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.TypeSource;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.VariableNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.sections.ui.IDEVariableViewNodeConfigurationTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.field_and_table.VariableBuilder;
import calnolio.api.dashboard.configuration.VariableConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IDE representation of an {@link VariableConfiguration}.
 */
public class IDEVariableViewNode extends AbstractLayoutableIDENode<VariableNodeLayoutConfiguration,
                                                                   VariableConfiguration.VariableLookAndFeelType,
                                                                   IDEVariableViewNode>

{
    /**
     * These property keys serve persistence, import and the registered change operations alike, so
     * renaming one breaks reading saved nodes.
     */
    public static final String PROPERTY_VARIABLE_REFERENCE = "propertyVariableReference";
    public static final String PROPERTY_VALUE_CLASS = "propertyValueClass";
    public static final String PROPERTY_FIELD_COUNT = "propertyFieldCount";

    /**
     * Ordered row list shared by every instance; the unmodifiable wrapper throws on any change.
     */
    private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(Arrays.asList(
            RowKey.ALIGNMENT, RowKey.SIZE, RowKey.TITLE, RowKey.CAPTION, RowKey.TOOLTIP,
            RowKey.COMPONENT_VISIBILITY, RowKey.COMPONENT_USABILITY));

    /**
     * NIL until it is set by import, by a reference change or by a type-source change.
     */
    private VarChar valueClassName = VarChar.NIL;
    /**
     * Entry count of the variable's data structure type source, or 0 when the type source is not a
     * data structure; NIL until first set.
     */
    private Int32 fieldCount = Int32.NIL;
    /**
     * Reference to the displayed variable; both constructors create it with this node as owner.
     */
    private final NodeReference<IDEVariableNode> variableReference;

    /**
     * Constructor used to create a new node.
     *
     * @param ctxt             ide context
     * @param configContainer  container that holds the configuration for this node
     */
    public IDEVariableViewNode(IDEContext ctxt, final NewNodeConfigurationContainer configContainer) {
        super(ctxt, configContainer, VariableNodeLayoutConfiguration::new);
        // A new node starts with an unset reference, so doValidate reports an error until a
        // variable is chosen.
        variableReference = new NodeReference<>(this);
    }

    /**
     * Constructor used to import a node.
     *
     * @param importHandler  handler to control access to properties of the imported node
     * @param properties     properties of this node
     */
    public IDEVariableViewNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties, VariableNodeLayoutConfiguration::new);
        // Reads the cached values stored under the same keys fillInAdditionalProperties writes.
        valueClassName = PropertyData.get(VarChar.TYPE, properties, PROPERTY_VALUE_CLASS);
        fieldCount = PropertyData.get(Int32.TYPE, properties, PROPERTY_FIELD_COUNT);
        variableReference = new NodeReference<>(this);
        // Restores the reference from the UUID stored under the reference key, through the import
        // handler.
        variableReference.initByUUID(importHandler, properties, PROPERTY_VARIABLE_REFERENCE, this);
    }

    /**
     * Initializes property change operations and properties of {@link IDENodeEditController} that are
     * used for {@link IDEVariableViewNode}s.
     */
    public static void initEditControllerProperties() {
        AbstractLayoutableIDENode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_VARIABLE_VIEW_NODE,
                IDELayoutConfigurationGeneralTab.TAB_META_INFO, IDEVariableViewNodeConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
        // Registers three operations: a custom one for the reference, and plain getter/setter
        // pairs for the value class and the field count.
        IDENodeEditController.registerPropertyChangeOperation(
                new VariableReferenceChangeOperation(),
                new DefaultPropertyChangeOperation<>(PROPERTY_VALUE_CLASS,
                        IDEVariableViewNode::getValueClassName, IDEVariableViewNode::setValueClassName),
                new DefaultPropertyChangeOperation<>(PROPERTY_FIELD_COUNT,
                        IDEVariableViewNode::getFieldCount, IDEVariableViewNode::setFieldCount));
    }

    /**
     * Returns the dashboard key referencing the variable node to be rendered in this node.
     *
     * @return key referencing the IDEVariableNode to be rendered in this node
     */
    public DashboardDataKey getVariableNodeKey() {
        // The dashboard key is derived from the reference rather than from a resolved node.
        return variableReference.createDashboardDataKey();
    }

    /**
     * Returns the variable node rendered by this node.
     *
     * @param nodeResolver  node resolver
     * @return variable node rendered by this node, or null if the variables node has not been set
     */
    @Nullable
    public IDEVariableNode getVariableNode(NodeResolver nodeResolver) {
        return variableReference.getNode(nodeResolver);
    }

    public VarChar getValueClassName() {
        return valueClassName;
    }

    public Int32 getFieldCount() {
        return fieldCount;
    }

    @Override
    @NotNull
    public List<VariableConfiguration.VariableLookAndFeelType> getAvailableLookAndFeelTypes(
            NodeResolver nodeResolver) {
        // Every look-and-feel constant is offered, in enum declaration order.
        return Arrays.asList(VariableConfiguration.VariableLookAndFeelType.values());
    }

    @Override
    @NotNull
    public DashboardBuilder<? super VariableNodeLayoutConfiguration> getDashboardBuilder() {
        return new VariableBuilder();
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_VARIABLE_VIEW_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.UI;
    }

    @Override
    public void nodeKilled(IDEContext ctxt, IDENodeKillContext killContext) {
        super.nodeKilled(ctxt, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ctxt, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ctxt, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext ctxt, @NotNull IDENode node, PropertyChangeEvent event) {
        super.nodeChanged(ctxt, node, event);
        //When the variable type source of the rendered variable node has changed, update the "value class" and "field count" properties
        if (variableReference.pointsToNode(node) && event.getPropertyName().equals("propertyVariableTypeSource")) {
            CompoundAction action = new CompoundAction();
            Object typeSourceData = event.getNewValue();
            // A temporary TypeSource is built from the new value only to read the class name, then
            // killed; the name must be read before kill is called.
            TypeSource source = TypeSource.createTypeSource(ctxt, (IDEVariableNode)node, typeSourceData);
            String variableJavaClassName = source.getQualifiedJavaClassName(
                    ctxt.getExternalAccessManager().getNodeResolver());
            source.kill(ctxt);
            action.addAction(
                    new PropertyChangeAction(ctxt, this, PROPERTY_VALUE_CLASS, VarChar.valueOf(variableJavaClassName)));
            // Example: a data structure type source with 3 entries gives 3; any other type-source
            // value gives 0.
            action.addAction(new PropertyChangeAction(ctxt, this, PROPERTY_FIELD_COUNT,
                    Int32.valueOf(typeSourceData instanceof IDEDataStructureNode ?
                            ((IDEDataStructureNode)typeSourceData).getDataStructureEntries().size() : 0)));
            // Both property changes run as one compound action, which executes only if it holds
            // any actions.
            action.executeIfNotEmpty(ctxt);
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Supported classes are IDEVariableNode merged with those of the superclass.
        return NodeClassSet.merge(Arrays.asList(
                NodeClassSet.of(IDEVariableNode.class), super.getSupportedNodeClasses()));
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager accessManager) {
        super.doValidate(result, accessManager);
        // The missing-variable error stays until the reference is set.
        if (!variableReference.isSet()) {
            result.error(UIText.DE("Bitte wählen Sie eine Variable!"));
        }
    }

    @Override
    protected void fillInAdditionalProperties(@NotNull Map<String, Data> propertiesMap) {
        super.fillInAdditionalProperties(propertiesMap);
        // The reference is written in the form that initByUUID reads back on import.
        propertiesMap.put(PROPERTY_VALUE_CLASS, valueClassName);
        propertiesMap.put(PROPERTY_FIELD_COUNT, fieldCount);
        variableReference.fillPropertiesMap(PROPERTY_VARIABLE_REFERENCE, propertiesMap);
    }

    private void setValueClassName(VarChar valueClassName) {
        // Only reached through the DefaultPropertyChangeOperation registered for
        // PROPERTY_VALUE_CLASS.
        this.valueClassName = valueClassName;
    }

    /**
     * Only reached through the DefaultPropertyChangeOperation registered for PROPERTY_FIELD_COUNT.
     */
    private void setFieldCount(Int32 fieldCount) {
        this.fieldCount = fieldCount;
    }

    /**
     * Change operation for the variable reference. Once the superclass has applied the new
     * reference, it also updates the cached value class as part of the current action.
     */
    private static class VariableReferenceChangeOperation extends AbstractNodeReferencePropertyChangeOperation<IDEVariableViewNode, IDEVariableNode>
    {
        public VariableReferenceChangeOperation() {
            super(PROPERTY_VARIABLE_REFERENCE);
        }

        @Override
        public NodeReference<IDEVariableNode> getNodeReference(NodeResolver nodeResolver, IDEVariableViewNode node) {
            return node.variableReference;
        }

        @Override
        protected boolean doSetValue(IDEContext ctxt, IDEVariableViewNode node, IDEVariableNode oldValue, IDEVariableNode newValue) {
            boolean success = super.doSetValue(ctxt, node, oldValue, newValue);
            if (success) {
                // A cleared reference (null) sets NIL; otherwise the class name comes from the new
                // variable's type source. The field count is changed only in nodeChanged, not
                // here.
                PropertyChangeAction.executeWithCurrentAction(ctxt, node, PROPERTY_VALUE_CLASS,
                        newValue != null ? VarChar.valueOf(newValue.getTypeSource().getQualifiedJavaClassName(
                                        ctxt.getExternalAccessManager().getNodeResolver())) : VarChar.NIL);
            }
            // On failure the value class is left unchanged, and false is passed on to the caller.
            return success;
        }
    }

}
