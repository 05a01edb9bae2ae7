/*
 * Provides an HTTP connection node that is used only through file connectors. getSourceConnector
 * and getTargetConnector each load an HTTPConnectionConfig from the DataProvider under the node's
 * configuration key and wrap it in an HTTP source or target connector. createConnection throws
 * UnsupportedOperationException on every call. The node stores no properties of its own and
 * registers a read-only connection tab and a description tab.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.connectors.FileSourceConnector;
import com.calnolio.common.ide.nodes.connections.connectors.FileTargetConnector;
import com.calnolio.common.ide.nodes.connections.connectors.HTTPFileSourceConnector;
import com.calnolio.common.ide.nodes.connections.connectors.HTTPFileTargetConnector;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEHTTPConnectionConfiguration;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.connections.ReadOnlyConnectionNodeTab;

import java.util.Map;

import ln.base_connection.Connection;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class HTTPConnectionNode extends AbstractConnectionNode<HTTPConnectionConfig>
        implements FileBasedConnectionNode<IDEHTTPConnectionConfiguration> {

    public HTTPConnectionNode(IDEContext context,
            NewNodeConfigurationContainer config) {
        super(context,
                config);
    }

    public HTTPConnectionNode(ImportHandler handler,
            Map<String, Data> data) {
        super(handler,
                data);
    }

    /**
     * Registers the parent's edit properties first and then the two tabs for this node's meta-info
     * ID.
     */
    public static void initEditControllerProperties() {
        AbstractConnectionNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_HTTP_CONNECTION_NODE,
                ReadOnlyConnectionNodeTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @NotNull
    @Override
    public DataType<HTTPConnectionConfig> getNecessaryDataType() {
        return (DataType) HTTPConnectionConfig.TYPE;
    }

    @Override
    public Connection createConnection(IDEExternalAccessManager externalAccessManager,
            DataProvider data,
            HTTPConnectionConfig configjavaObject)
            throws InvalidConnectionConfigException {
        // Every call ends here with an unchecked exception rather than
        // InvalidConnectionConfigException; HTTP data is reached through the connectors below.
        throw new UnsupportedOperationException("HTTPConnectionElement.createConnection()");
    }

    @Override
    protected boolean noConnectionConfigAllowed() {
        // An HTTP node always needs a connection config.
        return false;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_HTTP_CONNECTION_NODE;
    }

    @NotNull
    @Override
    public FileSourceConnector<IDEHTTPConnectionConfiguration> getSourceConnector(DataProvider extAccessData,
            IDEExternalAccessManager externalAccessManager) throws ScriptExecutionException {
        // The config is loaded fresh from the provider on each call, so each connector sees the
        // value current at creation time.
        HTTPConnectionConfig config = loadConfig(extAccessData);
        return new HTTPFileSourceConnector(config);
    }

    @NotNull
    @Override
    public FileTargetConnector<IDEHTTPConnectionConfiguration> getTargetConnector(DataProvider extAccessData,
            IDEExternalAccessManager externalAccessManager) throws ScriptExecutionException {
        HTTPConnectionConfig config = loadConfig(extAccessData);
        return new HTTPFileTargetConnector(config);
    }

    /**
     * Converts the provider's Data under this node's configuration key with
     * HTTPConnectionConfig.TYPE; the cast relies on convert returning that type.
     */
    private HTTPConnectionConfig loadConfig(DataProvider extAccessData) {
        Data configDataObj = extAccessData.getValue(getConfigurationDataKey());

        return (HTTPConnectionConfig) HTTPConnectionConfig.TYPE.convert(configDataObj);
    }
}
