/*
 * Defines the IDE node for a directory of REST resource definitions, built on the URI path segment
 * node. Its static initializer method registers the description tab and the URI overview panel
 * under the directory node's meta info ID. Validation extends the inherited checks with a
 * placeholder versus auto-URI check.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.URIOverviewDetailPanel;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.ResourceDefinition;

import org.jetbrains.annotations.NotNull;

/**
 * Node that represents a directory for restful service definitions.
 */
public class RQLDirectoryNode extends AbstractURIPathSegmentNode implements ResourceDefinition {

    public RQLDirectoryNode(IDEContext context, NewNodeConfigurationContainer newNodeConfiguration) {
        super(context, newNodeConfiguration);
    }

    public RQLDirectoryNode(ImportHandler importHandler, Map<String, Data> persistentRepresentation) {
        super(importHandler, persistentRepresentation);
    }

    /**
     * Calls the superclass registration before adding this node type's own tab and overview panel.
     */
    public static void initEditControllerProperties() {
        AbstractURIPathSegmentNode.initEditControllerProperties();
        // Register tab
        IDENodeEditController.ensureTabMetaInfos(IDENodeMetaInfo.NODE_ID_RQL_RESOURCE_DIRECTORY_NODE,
                                                 IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.ensureOverviewPanelMetaInfo(IDENodeMetaInfo.NODE_ID_RQL_RESOURCE_DIRECTORY_NODE,
                                                          URIOverviewDetailPanel.OVERVIEW_PANEL_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        // Keys the meta info lookup; it has to match the ID used in initEditControllerProperties
        // for the tab and panel to apply to this node.
        return IDENodeMetaInfo.NODE_ID_RQL_RESOURCE_DIRECTORY_NODE;
    }

    @Override
    public
    @NotNull
    NodeClassType getNodeClassType() {
        return NodeClassType.REST_RESOURCE_DIRECTORY;
    }

    @Override
    public boolean isDynamic() {
        // Directories are always reported as not dynamic.
        return false;
    }

    /**
     * Nothing extra is released when a directory node is killed.
     */
    @Override
    protected void doKill(IDEContext context) {
        // do nothing
    }

    //---------------------------------------------------------------------
    // Methods inherited from AbstractIDENode
    //---------------------------------------------------------------------

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // The inherited checks run first, then URIUtil adds its placeholder versus auto-URI checks
        // for this node to the same result.
        super.doValidate(validationResult, externalAccessManager);

        URIUtil.validatePlaceholdersVersusAutoURI(validationResult, this);
    }
}
