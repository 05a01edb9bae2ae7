/*
 * Shows one referenced IDEFieldNode as a dashboard field and keeps its look-and-feel and usability
 * choices in step with that field. The link lives in fieldNodeReference. It is restored by UUID on
 * import, written back under PROPERTY_FIELD_NODE, and cleared or rekeyed through the listener
 * callbacks when the target node is killed or renamed. When the field reports a new data type,
 * value source, constant flag or table view, nodeChanged fires events carrying the new option
 * lists and resets the chosen value through PropertyChangeAction. initEditControllerProperties
 * registers this node type's tabs and the two property-change operations.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.FieldNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.valuesource.SelectedRowKeyValueSourceConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDEFieldViewNodeConfigurationTab;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.AnyName;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.Skin;
import ln.base_data.other.Unknown;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.field_and_table.FieldBuilder;
import calnolio.api.dashboard.configuration.ComponentUsability;
import calnolio.api.dashboard.configuration.FieldConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEFieldViewNode extends AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldConfiguration.FieldLookAndFeelType, IDEFieldViewNode>
                              implements IDENodeListener {

    /**
     * One list shared by the NameAndAttributes, AnyName and Skin branches. Arrays.asList gives a
     * fixed-size list, so callers cannot add or remove entries.
     */
    private static final List<FieldConfiguration.FieldLookAndFeelType> nameLookAndFeelTypes = Arrays.asList(FieldConfiguration.FieldLookAndFeelType.STANDARD, FieldConfiguration.FieldLookAndFeelType.NAME, FieldConfiguration.FieldLookAndFeelType.ATTRIBUTES);

    /**
     * Property key used in three places: the UUID in import and export maps, the property name
     * handled by FieldNodeReferenceChangeOperation, and the nulling of the reference in
     * nodeKilled.
     */
    public static final String PROPERTY_FIELD_NODE = "keyFieldNode";
    /**
     * Derived, read-only property: FieldDataTypeChangeOperation reads it from the field node and
     * rejects writes.
     */
    public static final String PROPERTY_FIELD_NODE_DATA_TYPE = "keyFieldDataType";

    private static final NodeClassSet supportedNodeClasses = NodeClassSet.of(IDEFieldNode.class);

    /**
     * The only link to the shown field; every lookup of the field's type, value source or constant
     * flag goes through it, and doKill clears it.
     */
    private final NodeReference<IDEFieldNode> fieldNodeReference = new NodeReference<>(this);

    /**
     * Unlike the import constructor, this one leaves fieldNodeReference untouched.
     */
    public IDEFieldViewNode(IDEContext context, NewNodeConfigurationContainer newNodeTypeConfiguration) {
        super(context, newNodeTypeConfiguration, FieldNodeLayoutConfiguration::new);
    }

    public IDEFieldViewNode(ImportHandler importHandler, Map<String, Data> importProperties) {
        super(importHandler, importProperties, FieldNodeLayoutConfiguration::new);

        // Runs after super has read the layout properties and restores the link from the UUID
        // stored under PROPERTY_FIELD_NODE.
        fieldNodeReference.initByUUID(importHandler, importProperties, PROPERTY_FIELD_NODE, this);
    }

    /**
     * Registers the parent's edit properties first, then this node type's tabs and operations.
     */
    public static void initEditControllerProperties() {
        AbstractLayoutableIDENode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_FIELD_VIEW_NODE,
                IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                IDEFieldViewNodeConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
        // The data type operation only exposes a value, while the reference operation routes each
        // real change into updateForFieldNode.
        IDENodeEditController.registerPropertyChangeOperation(
                new FieldDataTypeChangeOperation(),
                new FieldNodeReferenceChangeOperation());
    }

    @NotNull
    @Override
    public List<FieldConfiguration.FieldLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
        // Checks run in a fixed order: Bool first, then a script-table value source for every
        // other type, then the specific data types. For example, a Bool field fed by a ScriptTable
        // gets radio vertical, radio horizontal and selection field but no CHECKBOX, and a String
        // field fed by a ScriptTable also gets LIST. With no field linked the type is Unknown.TYPE
        // and the source is null, so only STANDARD is offered.
        if(getFieldDataType(nodeResolver).equals(Bool.TYPE)) {
            if(getValueSourceType(nodeResolver) == ValueSourceType.ScriptTable) {
                return Arrays.asList(FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_VERTICAL, FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_HORIZONTAL, FieldConfiguration.FieldLookAndFeelType.SELECTION_FIELD);
            }
            return Arrays.asList(FieldConfiguration.FieldLookAndFeelType.CHECKBOX, FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_VERTICAL, FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_HORIZONTAL);
        } else if(getValueSourceType(nodeResolver) == ValueSourceType.ScriptTable) {
            return Arrays.asList(FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_VERTICAL, FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_HORIZONTAL, FieldConfiguration.FieldLookAndFeelType.SELECTION_FIELD, FieldConfiguration.FieldLookAndFeelType.LIST);
        } else if(getFieldDataType(nodeResolver).equals(Binary.TYPE)) {
            return Arrays.asList(FieldConfiguration.FieldLookAndFeelType.STANDARD, FieldConfiguration.FieldLookAndFeelType.IMAGE);
        } else if(getFieldDataType(nodeResolver).equals(NameAndAttributes.TYPE)) {
            return nameLookAndFeelTypes;
        } else if(getFieldDataType(nodeResolver).equals(AnyName.TYPE)) {
            // AnyName offers the name styles only when the field's current value is internally
            // NAME_AND_ATTRIBUTES; a missing field or any other value falls back to STANDARD.
            IDEFieldNode fieldNode = getFieldNode(nodeResolver);
            if (fieldNode != null) {
                Data value = fieldNode.getValue();
                if (value instanceof AnyName && ((AnyName) value).getInternalType() == AnyName.InternalType.NAME_AND_ATTRIBUTES) {
                    return nameLookAndFeelTypes;
                }
            }
            return Collections.singletonList(FieldConfiguration.FieldLookAndFeelType.STANDARD);
        } else if(getFieldDataType(nodeResolver).equals(Skin.TYPE)) {
            // Same rule for Skin: the name styles apply only when the skin's name data is a
            // NameAndAttributes value.
            IDEFieldNode fieldNode = getFieldNode(nodeResolver);
            if (fieldNode != null) {
                Data value = fieldNode.getValue();
                if (value instanceof Skin && ((Skin) value).getNameData() instanceof NameAndAttributes) {
                    return nameLookAndFeelTypes;
                }
            }
            return Collections.singletonList(FieldConfiguration.FieldLookAndFeelType.STANDARD);
        } else {
            return Collections.singletonList(FieldConfiguration.FieldLookAndFeelType.STANDARD);
        }
    }

    @Override
    @NotNull
    public DashboardBuilder<? super FieldNodeLayoutConfiguration> getDashboardBuilder() {
        return new FieldBuilder();
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Inside a menu, meaning any IDEMenuNode ancestor, the alignment, size, caption and
        // tooltip rows are dropped and only button text, visibility and usability remain.
        if(hasAncestorOfClass(IDEMenuNode.class)) {
            return Arrays.asList(RowKey.BOOL_BUTTON_TEXT, RowKey.COMPONENT_VISIBILITY, RowKey.COMPONENT_USABILITY);
        }
        return Arrays.asList(RowKey.ALIGNMENT, RowKey.SIZE, RowKey.CAPTION, RowKey.TOOLTIP, RowKey.BOOL_BUTTON_TEXT, RowKey.COMPONENT_VISIBILITY, RowKey.COMPONENT_USABILITY);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_FIELD_VIEW_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.UI;
    }

    public DashboardDataKey getFieldNodeKey() {
        // The key is built from the reference itself, so the dashboard addresses the field by the
        // same identity that is stored under PROPERTY_FIELD_NODE.
        return fieldNodeReference.createDashboardDataKey();
    }

    @Nullable
    public IDEFieldNode getFieldNode(@NotNull NodeResolver nodeResolver) {
        // Returns null when the reference cannot be resolved by the given resolver.
        return fieldNodeReference.getNode(nodeResolver);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);

        // Only a kill of the referenced field matters; the reference property is then set to null
        // as part of the action already running.
        if (fieldNodeReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_FIELD_NODE, null);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);

        if(fieldNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            // A rename of the referenced field rewrites the stored key through
            // NodeKeyUpdateAction, executed immediately and undone after the current action.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_FIELD_NODE, keyChangeContext));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent changeEvent) {
        super.nodeChanged(context, changedNode, changeEvent);

        // These names are properties of the observed field node, and each event carries one name,
        // so at most one branch runs. "keyDataType" carries a DataTypeBuilder that must be
        // resolved to its base type before the look and feel can be chosen.
        if(changeEvent.getPropertyName().equals("keyDataType")) {
            DataTypeBuilder builder = (DataTypeBuilder) changeEvent.getNewValue();
            DataType<?> baseDataType = builder.getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver()).getBaseDataType();
            updateForDataType(context, baseDataType);
        }
        if(changeEvent.getPropertyName().equals("keyValueSource")) {
            updateLookAndFeel(context);
        }
        if(changeEvent.getPropertyName().equals("keyIsConstant")) {
            updateUsability(context, (Bool) changeEvent.getNewValue());
        }
        if(changeEvent.getPropertyName().equals("keyTableViewNode")) {
            // Attaching a table view is treated like a non-constant field, so usability becomes
            // AS_PARENT unless the field uses a selected-row-key source.
            updateUsability(context, Bool.FALSE);
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return supportedNodeClasses;
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);

        // An unset reference and an unresolvable one produce the same error.
        IDEFieldNode fieldNode = fieldNodeReference.isSet() ? fieldNodeReference.getNode(externalAccessManager.getNodeResolver()) : null;
        if(fieldNode == null) {
            validationResult.error(UIText.DE("Bitte wählen Sie ein Feld!"));
        } else {
            // The field is validated into a separate result so its own messages are not copied
            // here; only an ERROR state adds one summary error.
            ValidationResult referencedNodeValidationResult = ValidationResult.createValid();
            fieldNode.validate(referencedNodeValidationResult, externalAccessManager);
            if(referencedNodeValidationResult.getValidationState() == IDENodeValidationState.ERROR) {
                validationResult.error(UIText.DE("Bitte korrigieren Sie die Fehler im gewählten Feld!"));
            }
        }

        // The value-source checks apply only inside menus, matching the menu-only row list above.
        if(hasAncestorOfClass(IDEMenuNode.class)) {
            validateValueSource(validationResult, externalAccessManager);
        }
    }

    @Override
    protected void fillInAdditionalProperties(@NotNull Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);

        // The reference is written after the parent's properties under the same key the import
        // constructor reads.
        fieldNodeReference.fillPropertiesMap(PROPERTY_FIELD_NODE, properties);
    }

    @Override
    protected List<ComponentUsability> getAvailableUsabilityTypes(NodeResolver nodeResolver) {
        List<ComponentUsability> list = new ArrayList<>();
        if(fieldNodeReference.isSet()) {
            IDEFieldNode fieldNode = fieldNodeReference.getNode(nodeResolver);
            // A selected-row-key source allows only UNUSABLE, as an immutable singleton list. A
            // constant field also gets UNUSABLE only. Any other field, or no field, gets the
            // parent's list.
            if(fieldNode != null && fieldNode.getValueSourceConfiguration() instanceof SelectedRowKeyValueSourceConfiguration) {
                list = Collections.singletonList(ComponentUsability.UNUSABLE);
            } else if(fieldNode !=  null && fieldNode.isConstant().isTrue()) {
                list.add(ComponentUsability.UNUSABLE);
            } else {
                list.addAll(super.getAvailableUsabilityTypes(nodeResolver));
            }
        } else {
            list.addAll(super.getAvailableUsabilityTypes(nodeResolver));
        }
        return list;
    }

    @Override
    protected void doKill(IDEContext context) {
        super.doKill(context);
        // The reference is cleared after the parent's kill logic, using the resolver from the
        // context.
        fieldNodeReference.clear(context.getExternalAccessManager().getNodeResolver());
    }

    /**
     * The new option list is published before the value is changed, and the choice mirrors
     * getAvailableUsabilityTypes. A selected-row-key source gives UNUSABLE; otherwise isConstant
     * TRUE gives UNUSABLE and FALSE gives AS_PARENT.
     */
    void updateUsability(IDEContext context, Bool isConstant) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        firePropertyChangeEvent(context, AVAILABLE_USABILITY_TYPES, null, getAvailableUsabilityTypes(nodeResolver));
        IDEFieldNode fieldNode = fieldNodeReference.getNode(nodeResolver);
        ComponentUsability newUsabilityType;
        if(fieldNode != null && fieldNode.getValueSourceConfiguration() instanceof SelectedRowKeyValueSourceConfiguration) {
            newUsabilityType = ComponentUsability.UNUSABLE;
        } else {
            newUsabilityType = isConstant.booleanValue() ? ComponentUsability.UNUSABLE : ComponentUsability.AS_PARENT;
        }
        PropertyChangeAction.executeWithCurrentAction(context, this, "keyUsability", newUsabilityType);
    }

    private DataType<?> getFieldDataType(NodeResolver resolver) {
        IDEFieldNode fieldNode = fieldNodeReference.getNode(resolver);
        // Unknown.TYPE stands in for a missing field, so callers can compare with equals without
        // null checks.
        return fieldNode == null ? Unknown.TYPE : fieldNode.getDataTypeBuilder().getBaseDataType();
    }

    private ValueSourceType getValueSourceType(NodeResolver resolver) {
        // Null when no field is set or resolvable; the == comparisons with ScriptTable then simply
        // fail.
        IDEFieldNode fieldNode = fieldNodeReference.isSet() ? fieldNodeReference.getNode(resolver) : null;
        return fieldNode != null ? fieldNode.getSelectedValueSourceType() : null;
    }

    private void updateForDataType(IDEContext context, DataType<?> baseDataType) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();

        // Publishes the new data type and option list before choosing a value. The Bool test below
        // uses the passed baseDataType, not a fresh read from the field.
        firePropertyChangeEvent(context, PROPERTY_FIELD_NODE_DATA_TYPE, null, getFieldDataType(nodeResolver));
        firePropertyChangeEvent(context, AVAILABLE_LOOK_AND_FEEL_TYPES, null, getAvailableLookAndFeelTypes(nodeResolver));
        // The look and feel is reset to a default that is in the new available list:
        // SELECTION_FIELD for a script table, CHECKBOX for other Bool fields, otherwise STANDARD.
        if(getValueSourceType(nodeResolver) == ValueSourceType.ScriptTable) {
            PropertyChangeAction.executeWithCurrentAction(context, this, "keyLookAndFeel", FieldConfiguration.FieldLookAndFeelType.SELECTION_FIELD);
        } else if(baseDataType.equals(Bool.TYPE)) {
            PropertyChangeAction.executeWithCurrentAction(context, this, "keyLookAndFeel", FieldConfiguration.FieldLookAndFeelType.CHECKBOX);
        } else {
            PropertyChangeAction.executeWithCurrentAction(context, this, "keyLookAndFeel", FieldConfiguration.FieldLookAndFeelType.STANDARD);
        }
    }

    /**
     * Called on a value-source change. Unlike updateForDataType it fires no data type event and
     * reads the Bool type from the field node.
     */
    private void updateLookAndFeel(IDEContext context) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();

        firePropertyChangeEvent(context, AVAILABLE_LOOK_AND_FEEL_TYPES, null, getAvailableLookAndFeelTypes(nodeResolver));
        if(getValueSourceType(nodeResolver) == ValueSourceType.ScriptTable) {
            PropertyChangeAction.executeWithCurrentAction(context, this, "keyLookAndFeel", FieldConfiguration.FieldLookAndFeelType.SELECTION_FIELD);
        } else if(getFieldDataType(nodeResolver).equals(Bool.TYPE)) {
            PropertyChangeAction.executeWithCurrentAction(context, this, "keyLookAndFeel", FieldConfiguration.FieldLookAndFeelType.CHECKBOX);
        } else {
            PropertyChangeAction.executeWithCurrentAction(context, this, "keyLookAndFeel", FieldConfiguration.FieldLookAndFeelType.STANDARD);
        }
    }

    /**
     * Only Systemvariable and Input sources are restricted, and both require a Bool field; every
     * other source passes.
     */
    private void validateValueSource(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        IDEFieldNode fieldNode = getFieldNode(externalAccessManager.getNodeResolver());
        if(fieldNode != null) {
            boolean isBool = fieldNode.getDataTypeBuilder().getBaseDataType().equals(Bool.TYPE);
            ValueSourceType valueSource = fieldNode.getValueSourceConfiguration().getValueSource();
            if (valueSource == ValueSourceType.Systemvariable && !isBool) {
                validationResult.error(UIText.textDE("Bitte wählen Sie eine Systemvariable mit dem Datentyp '%1'!").param("%1", Bool.TYPE.getUIName()).build());
            } else if (valueSource == ValueSourceType.Input && !isBool) {
                validationResult.error(UIText.textDE("In Menüs ist nur der Datentyp '%1' erlaubt!").param("%1", Bool.TYPE.getUIName()).build());
            }
        }
    }

    /**
     * With a null newValue, usability is left unchanged. The data type is then read back through
     * the reference, where a missing field yields Unknown.TYPE and hence STANDARD.
     */
    private void updateForFieldNode(IDEContext ideContext, IDEFieldNode newValue) {
        if(newValue != null) {
            updateUsability(ideContext, newValue.isConstant());
        }
        updateForDataType(ideContext, getFieldDataType(ideContext.getExternalAccessManager().getNodeResolver()));
    }

    /**
     * Binds PROPERTY_FIELD_NODE to fieldNodeReference so that reference edits pass through this
     * node's update logic.
     */
    private static class FieldNodeReferenceChangeOperation extends AbstractNodeReferencePropertyChangeOperation<IDEFieldViewNode, IDEFieldNode> {
        public FieldNodeReferenceChangeOperation() {
            super(PROPERTY_FIELD_NODE);
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, IDEFieldViewNode node, IDEFieldNode fieldNodeReference, IDEFieldNode newValue) {
            boolean isChanged = super.doSetValue(ideContext, node, fieldNodeReference, newValue);
            // Follow-up updates run only on a real change, so choosing the same field again keeps
            // the current look and feel and usability.
            if(isChanged) {
                node.updateForFieldNode(ideContext, newValue);
            }
            return isChanged;
        }

        @Override
        public NodeReference<IDEFieldNode> getNodeReference(NodeResolver resolver, IDEFieldViewNode node) {
            return node.fieldNodeReference;
        }
    }

    /**
     * Lets the edit controller read the field's data type under PROPERTY_FIELD_NODE_DATA_TYPE.
     */
    private static class FieldDataTypeChangeOperation extends AbstractPropertyChangeOperation<IDEFieldViewNode, DataType<?>> {

        @Override
        public String getPropertyName() {
            return PROPERTY_FIELD_NODE_DATA_TYPE;
        }

        @Override
        public DataType<?> getValue(IDEContext context, IDEFieldViewNode ideFieldViewNode) {
            return ideFieldViewNode.getFieldDataType(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, IDEFieldViewNode node, DataType<?> fieldDataType, DataType<?> newValue) {
            // Writes are rejected; the type changes only on the IDEFieldNode, which then reaches
            // this node through nodeChanged.
            throw new UnsupportedOperationException("use IDEFieldNode to change the DataType");
        }
    }
}
