/*
 * Defines a plain IDE node for a role that REST resources can refer to; the role's identifier is
 * simply the node name. It persists nothing beyond the base node's properties, has no validation
 * or kill logic, and registers only the description tab under its meta info ID.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.ResourceRole;

import org.jetbrains.annotations.NotNull;

/**
 * Node that represents a role to be referenced by permission declarations.
 */
public class RoleIDENode extends AbstractIDENode implements ResourceRole {

    public RoleIDENode(IDEContext ideContext, NewNodeConfigurationContainer newNodeConfiguration) {
        super(ideContext, newNodeConfiguration);
    }

    public RoleIDENode(ImportHandler importHandler, Map<String, Data> persistentRepresentation) {
        super(importHandler, persistentRepresentation);
    }

    /**
     * Registers the description tab under NODE_ID_RQL_ROLE_NODE, the same ID that
     * getNodeMetaInfoID returns.
     */
    public static void initEditControllerProperties() {
        // Register tab
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_RQL_ROLE_NODE, IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_RQL_ROLE_NODE;
    }

    /**
     * Roles have no extra properties to persist.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> map) {
        // do nothing
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // do nothing
    }

    @Override
    public
    @NotNull
    NodeClassType getNodeClassType() {
        return NodeClassType.RQL_ROLE;
    }

    /**
     * Returns the node name as a plain string, so renaming the node changes the role's identifier;
     * for example, a node named admin yields "admin".
     */
    public String getIdentifier() {
        return getNodeName().stringValue();
    }

    @Override
    protected void doKill(IDEContext context) {
        // do nothing
    }
}
