/*
 * IDE node for a module that links to an IMDB schema node and may carry an alias, and exposes both
 * through ResourceModule. The schema link is a NodeReference persisted by UUID. When the target is
 * killed or gets a new key, the listener callbacks queue actions that clear or update the link.
 * Changing the link, killing this node and undoing that kill all schedule validation of the RQL
 * resource accessors linked to the schema nodes involved. Edits go through the three change
 * operations registered in initEditControllerProperties.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.KillAwareNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.IMDBModuleConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceModule;

import org.jetbrains.annotations.NotNull;

public class IMDBModuleNode extends AbstractIDENode implements IDENodeListener, ResourceModule, KillAwareNode
{
    /**
     * These keys are shared by persisting, loading, the change operations and the queued
     * PropertyChangeActions, so each must stay stable.
     */
    public static final String PROPERTY_SCHEMA_NODE_REFERENCE = "propSchemaNodeReferenceKey";
    public static final String PROPERTY_ALIAS_ENABLED = "propAliasEnabledKey";
    public static final String PROPERTY_ALIAS = "propAliasKey";

    /**
     * Only IMDBSchemaNode classes are supported.
     */
    private static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(IMDBSchemaNode.class);

    /**
     * The reference is owned by this node.
     */
    private final NodeReference<IMDBSchemaNode> schemaNodeReference = new NodeReference<>(this);
    private Bool aliasEnabled;
    private Name alias;

    public IMDBModuleNode(IDEContext context, NewNodeConfigurationContainer configurationContainer)
    {
        super(context, configurationContainer);
        // A new node starts with the alias off and empty, so validation flags only the missing
        // schema.
        aliasEnabled = Bool.FALSE;
        alias = Name.NIL;
    }

    public IMDBModuleNode(ImportHandler ih, Map<String, Data> record)
    {
        super(ih, record);
        // The link is restored from the UUID stored under the key that fillInAdditionalProperties
        // writes. The alias fields below are read back under their own keys.
        schemaNodeReference.initByUUID(ih, record, PROPERTY_SCHEMA_NODE_REFERENCE, this);
        aliasEnabled = (Bool) record.get(PROPERTY_ALIAS_ENABLED);
        alias = (Name) record.get(PROPERTY_ALIAS);
    }

    public static void initEditControllerProperties()
    {
        // Registers one operation per editable property, matching the keys persisted in
        // fillInAdditionalProperties.
        IDENodeEditController.registerPropertyChangeOperation(
                new SchemaReferenceChangeOperation(),
                new AliasEnabledChangeOperation(),
                new AliasChangeOperation());
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_IMDB_MODULE_NODE,
                IMDBModuleConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        return SUPPORTED_NODE_CLASSES;
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_IMDB_MODULE_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType()
    {
        return NodeClassType.REST_MODULE;
    }

    @Override
    public ResourceDefinitionRoot getSchema()
    {
        // The node is resolved through the project's node resolver on each call.
        return schemaNodeReference.getNode(getProjectNode().getNodeResolver());
    }

    @Override
    public Name getAlias()
    {
        return alias;
    }

    @Override
    public boolean prepareKill(IDEContext context)
    {
        // Never vetoes a kill.
        return true;
    }

    @Override
    public void killAborted(IDEContext context)
    {

    }

    /**
     * Mirrors doKill, so the schema's linked accessors are revalidated both when this module is
     * removed and when the removal is undone.
     */
    @Override
    public void killingUndone(IDEContext context)
    {
        IMDBSchemaNode schemaNode = schemaNodeReference.getNode(context.getExternalAccessManager().getNodeResolver());
        // The schema may be unset or may not resolve.
        if (schemaNode != null) {
            schemaNode.scheduleValidationOfLinkedRQLResourceAccessors(context);
        }
    }

    @Override
    protected void doKill(IDEContext context)
    {
        IMDBSchemaNode schemaNode = schemaNodeReference.getNode(context.getExternalAccessManager().getNodeResolver());
        if (schemaNode != null) {
            schemaNode.scheduleValidationOfLinkedRQLResourceAccessors(context);
        }
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext)
    {
        // When the linked schema is killed, the link is cleared by a PropertyChangeAction setting
        // it to null. The change goes through the action handler rather than straight to the
        // field, so it is an undoable action.
        if (schemaNodeReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, this, PROPERTY_SCHEMA_NODE_REFERENCE, null));
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext)
    {
        // The old key is compared because the reference still holds it. The NodeKeyUpdateAction
        // then moves it to the new key.
        if (schemaNodeReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new NodeKeyUpdateAction(this, PROPERTY_SCHEMA_NODE_REFERENCE, nodeKeyChangeContext));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent changeEvent)
    {
        // Any change of a node this module listens to triggers revalidation.
        context.getNodeManager().scheduleValidation(this);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> ffs)
    {
        schemaNodeReference.fillPropertiesMap(PROPERTY_SCHEMA_NODE_REFERENCE, ffs);
        ffs.put(PROPERTY_ALIAS_ENABLED, aliasEnabled);
        ffs.put(PROPERTY_ALIAS, alias);
    }

    @Override
    protected void doValidate(ValidationResult vr, IDEExternalAccessManager em)
    {
        // For example, the alias enabled with a NIL alias is an error, while the alias disabled
        // with a NIL alias is accepted.
        if (aliasEnabled.isTrue() && alias.isNIL()) {
            vr.error(UIText.DE("Bitte geben Sie einen Alias an!"));
        }

        // A missing schema link is always an error, whatever the alias settings are.
        if (!schemaNodeReference.isSet()) {
            vr.error(UIText.DE("Bitte wählen Sie ein RQL-Schema!"));
        }

    }

    /**
     * Returns whether the value changed, using Util.equals. AliasEnabledChangeOperation relies on
     * that result.
     */
    private boolean setAliasEnabled(Bool aliasEnabled)
    {
        if (Util.equals(this.aliasEnabled, aliasEnabled)) {
            return false;
        }
        this.aliasEnabled = aliasEnabled;
        return true;
    }

    private Bool getAliasEnabled()
    {
        return aliasEnabled;
    }

    private boolean setAlias(Name alias)
    {
        if (Util.equals(this.alias, alias)) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    private static class SchemaReferenceChangeOperation extends AbstractNodeReferencePropertyChangeOperation<IMDBModuleNode, IMDBSchemaNode>
    {
        public SchemaReferenceChangeOperation()
        {
            super(PROPERTY_SCHEMA_NODE_REFERENCE);
        }

        @Override
        public NodeReference<IMDBSchemaNode> getNodeReference(NodeResolver nodeResolver, IMDBModuleNode node)
        {
            return node.schemaNodeReference;
        }

        @Override
        protected boolean doSetValue(IDEContext context, IMDBModuleNode node, IMDBSchemaNode oldValue,
                IMDBSchemaNode newValue)
        {
            // Both the old and the new schema are revalidated, because the link moved from one to
            // the other. Either may be null when the link is set for the first time or cleared.
            boolean changed = super.doSetValue(context, node, oldValue, newValue);
            if (oldValue != null) {
                oldValue.scheduleValidationOfLinkedRQLResourceAccessors(context);
            }
            if (newValue != null) {
                newValue.scheduleValidationOfLinkedRQLResourceAccessors(context);
            }
            return changed;
        }
    }

    private static class AliasEnabledChangeOperation extends AbstractPropertyChangeOperation<IMDBModuleNode, Bool>
    {
        @Override
        protected boolean doSetValue(IDEContext context, IMDBModuleNode node, Bool oldValue, Bool newValue)
        {
            // Clearing happens only on a real change to false. It goes through a separate property
            // action on the alias. For example, TRUE to FALSE with alias "x" sets the alias to
            // NIL, while FALSE to FALSE does nothing.
            boolean changed = node.setAliasEnabled(newValue);
            // disabling the alias also clears it
            if (changed && newValue.isFalse()) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, node, PROPERTY_ALIAS, Name.NIL));
            }
            return changed;
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_ALIAS_ENABLED;
        }

        @Override
        public Bool getValue(IDEContext context, IMDBModuleNode node)
        {
            return node.getAliasEnabled();
        }
    }

    private static class AliasChangeOperation extends AbstractPropertyChangeOperation<IMDBModuleNode, Name>
    {
        @Override
        protected boolean doSetValue(IDEContext context, IMDBModuleNode node, Name oldValue, Name newValue)
        {
            return node.setAlias(newValue);
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_ALIAS;
        }

        @Override
        public Name getValue(IDEContext context, IMDBModuleNode node)
        {
            return node.getAlias();
        }
    }
}
