/*
 * Models an IDE node for a CalnoLio RQL connection over HTTP. It creates HTTPConnections through a
 * ConnectionService obtained with VM.getServiceThrowError, given a ServiceLoader supplier that
 * uses this class's class loader. It adds no properties of its own. It differs from the base node
 * by its node ID and tab list, and by adding IMDBModuleNode to the node classes it supports as a
 * listener.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.connections.CalnoLioRQLConnectionNodeTab;
import com.calnolio.lisa.application.ApplicationConfig;

import java.util.Map;
import java.util.ServiceLoader;

import ln.base_connection.HTTPConnection;
import ln.base_data.Data;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_lang.VM;
import ln.modeling.node.NodeID;

import calnolio.service.connection.ConnectionService;

/**
 * Connection node for CalnoLio RQL over HTTP; it accepts module nodes as listeners in addition to
 * the inherited node classes.
 */
public class CalnoLioRQLConnectionNode
    extends CalnoLioConnectionNode<HTTPConnection>
    implements IDENodeListener
{
    public CalnoLioRQLConnectionNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer)
    {
        super(ideContext, configurationContainer);
    }

    public CalnoLioRQLConnectionNode(ImportHandler importHandler, Map<String, Data> properties)
    {
        super(importHandler, properties);
    }

    /**
     * Runs the base registration, then registers the tabs for this node ID. No extra change
     * operation is registered because the node has no state of its own.
     */
    public static void initEditControllerProperties()
    {
        CalnoLioConnectionNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_CALNOLIO_RQL_CONNECTION_NODE,
                                                   CalnoLioRQLConnectionNodeTab.TAB_META_INFO,
                                                   IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_CALNOLIO_RQL_CONNECTION_NODE;
    }

    /**
     * Builds a set from the inherited supported classes plus IMDBModuleNode, so module nodes are
     * accepted alongside whatever the base accepts.
     */
    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        return NodeClassSet.of(super.getSupportedNodeClasses(), IMDBModuleNode.class);
    }

    @Override
    protected HTTPConnection createLocalConnection(String host, String user, String password)
    {
        // Like the HTTP node: only host and user are passed, with the CalnoLio proxy; the password
        // is not used.
        return VM.getServiceThrowError(ConnectionService.class, () -> ServiceLoader.load(ConnectionService.class,
                                                                                         getClass().getClassLoader()))
                 .createHTTPConnection(host, user, ApplicationConfig.get().getLnProxyConfig());
    }

    /**
     * Configured connections pass the whole CalnoLioConnectionConfig and use the web proxy, unlike
     * the local path above, which uses the CalnoLio proxy.
     */
    @Override
    protected HTTPConnection createConnection(CalnoLioConnectionConfig config)
    {
        return VM.getServiceThrowError(ConnectionService.class, () -> ServiceLoader.load(ConnectionService.class,
                                                                                         getClass().getClassLoader()))
                 .createHTTPConnection(config, ApplicationConfig.get().getWebProxyConfig());
    }

}
