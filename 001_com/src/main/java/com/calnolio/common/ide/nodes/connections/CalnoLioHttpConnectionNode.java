/*
 * Models an IDE node for a CalnoLio HTTP connection. It builds HTTPConnection objects through a
 * ConnectionService and hands out file source and target connectors built from the node's
 * configuration value. Besides the inherited connection settings it holds a connection timeout as
 * an Int32. The timeout is read from the import properties map, written back in
 * fillInAdditionalProperties and edited through a registered property-change operation. Switching
 * the node from local to non-local queues a property change that puts the timeout back to its
 * default.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.connectors.FileSourceConnector;
import com.calnolio.common.ide.nodes.connections.connectors.FileTargetConnector;
import com.calnolio.common.ide.nodes.connections.connectors.LNDatabaseFileSourceConnector;
import com.calnolio.common.ide.nodes.connections.connectors.LNDatabaseFileTargetConnector;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.connections.CalnoLioHttpConnectionNodeTab;
import com.calnolio.lisa.application.ApplicationConfig;

import java.util.Map;
import java.util.ServiceLoader;

import ln.base_connection.HTTPConnection;
import ln.base_data.Data;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_lang.VM;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.service.connection.ConnectionService;

import org.jetbrains.annotations.NotNull;

/**
 * Connection node for the CalnoLio HTTP connection that can also serve as a file source or target,
 * and that adds a connection timeout to the inherited connection settings.
 */
public class CalnoLioHttpConnectionNode
    extends CalnoLioConnectionNode<HTTPConnection>
    implements FileBasedConnectionNode
{
    /**
     * Key for the timeout in the node's properties map. The change operation and the reset action
     * in setIsLocalConnection also address the timeout by this key, so changing it changes how
     * saved nodes are read back.
     */
    public static final String PROPERTY_CALNOLIO_HTTP_CONNECTION_TIMEOUT = "lnConnectionTimeout";

    /**
     * Shared starting value for new nodes and the value restored when the node stops being local;
     * it is Int32 0.
     */
    private static final Int32 defaultConnectionTimeout = Int32.valueOf(0);
    /**
     * Current timeout, passed as an int to every file connector this node creates. The setter and
     * both connector getters call methods on it, so it has to be non-null.
     */
    private Int32 connectionTimeout;

    public CalnoLioHttpConnectionNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer)
    {
        super(ideContext, configurationContainer);
        // New nodes start at the shared default, so the setter's equals check has a value to
        // compare against.
        connectionTimeout = defaultConnectionTimeout;
    }

    public CalnoLioHttpConnectionNode(ImportHandler importHandler, Map<String, Data> properties)
    {
        super(importHandler, properties);
        // The cast expects the imported entry to be an Int32, and a missing key leaves the field
        // null.
        connectionTimeout = (Int32)properties.get(PROPERTY_CALNOLIO_HTTP_CONNECTION_TIMEOUT);
    }

    /**
     * Runs the base connection-node registration first, then binds the timeout key to its change
     * operation, then registers the tabs shown for this node ID.
     */
    public static void initEditControllerProperties()
    {
        CalnoLioConnectionNode.initEditControllerProperties();

        IDENodeEditController.ensurePropertyChangeOperation(new LocalConnectionTimeoutChangeOperation());

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_CALNOLIO_HTTP_CONNECTION_NODE,
                                                   CalnoLioHttpConnectionNodeTab.TAB_META_INFO,
                                                   IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    protected HTTPConnection createLocalConnection(String host, String user, String password)
    {
        // A local connection passes only host and user; the password argument is not used here,
        // and the CalnoLio proxy settings apply.
        return VM.getServiceThrowError(ConnectionService.class, () -> ServiceLoader.load(ConnectionService.class,
                                                                                         getClass().getClassLoader()))
                 .createHTTPConnection(host, user, ApplicationConfig.get().getLnProxyConfig());
    }

    @Override
    protected HTTPConnection createConnection(CalnoLioConnectionConfig config)
    {
        // Configured connections take their settings from the CalnoLioConnectionConfig and use the
        // web proxy, while the local path above uses the CalnoLio proxy.
        return VM.getServiceThrowError(ConnectionService.class, () -> ServiceLoader.load(ConnectionService.class,
                                                                                         getClass().getClassLoader()))
                 .createHTTPConnection(config, ApplicationConfig.get().getWebProxyConfig());
    }

    /**
     * Reads the current configuration value from the data provider, then builds the source
     * connector from the environment configuration, that config, the local flag and the timeout.
     * The HTTP connections created above do not receive the timeout.
     */
    @Override
    @NotNull
    public FileSourceConnector getSourceConnector(DataProvider dataProvider,
                                                  IDEExternalAccessManager externalAccessManager)
        throws ScriptExecutionException
    {
        CalnoLioConnectionConfig calnoLioConnectionConfig = loadConnectionConfig(dataProvider);
        return new LNDatabaseFileSourceConnector(externalAccessManager.getEnvironmentConfiguration(),
                                                 calnoLioConnectionConfig, isLocalConnection().booleanValue(),
                                                 connectionTimeout.intValue());
    }

    /**
     * Mirrors getSourceConnector with the same four arguments, so a change to one connector's
     * inputs likely belongs in both.
     */
    @Override
    @NotNull
    public FileTargetConnector getTargetConnector(DataProvider dataProvider,
                                                  IDEExternalAccessManager externalAccessManager)
        throws ScriptExecutionException
    {
        CalnoLioConnectionConfig calnoLioConnectionConfig = loadConnectionConfig(dataProvider);
        return new LNDatabaseFileTargetConnector(externalAccessManager.getEnvironmentConfiguration(),
                                                 calnoLioConnectionConfig, isLocalConnection().booleanValue(),
                                                 connectionTimeout.intValue());
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_CALNOLIO_HTTP_CONNECTION_NODE;
    }

    /**
     * Adds the timeout next to the base properties under the key the import constructor reads, so
     * export and import round-trip the value.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties)
    {
        super.fillInAdditionalProperties(properties);
        properties.put(PROPERTY_CALNOLIO_HTTP_CONNECTION_TIMEOUT, connectionTimeout);
    }

    protected Int32 getLocalConnectionTimeout()
    {
        return connectionTimeout;
    }

    /**
     * Reports whether the value actually changed. For example, with a current value of 0, setting
     * 30 stores it and returns true, and setting 30 again leaves the field as it is and returns
     * false.
     */
    protected boolean setLocalConnectionTimeout(Int32 timeout)
    {
        if (!connectionTimeout.equals(timeout))
        {
            connectionTimeout = timeout;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Lets the base class apply the flag first. Only when that reports a change and the new flag
     * is false does it run a PropertyChangeAction resetting the timeout to the default, through
     * the action handler's executeNowUndoAfterCurrentAction. For example, a local node with
     * timeout 30 switched to non-local ends with 0. A switch to local, or a call that changes
     * nothing, keeps 30.
     */
    @Override
    protected boolean setIsLocalConnection(IDEContext ideContext, Bool isLocal)
    {
        boolean operationPerformed = super.setIsLocalConnection(ideContext, isLocal);
        if (operationPerformed && isLocal.isFalse())
        {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
                                                                           new PropertyChangeAction(ideContext, this,
                                                                                                    PROPERTY_CALNOLIO_HTTP_CONNECTION_TIMEOUT,
                                                                                                    defaultConnectionTimeout));
        }
        // The caller gets the base result, so the extra reset action does not change what counts
        // as a performed operation.
        return operationPerformed;
    }

    /**
     * Fetches the node's value under its configuration data key and converts it with the
     * CalnoLioConnectionConfig type. Both connector getters use this helper, so they see the same
     * current config.
     */
    private CalnoLioConnectionConfig loadConnectionConfig(DataProvider dataProvider)
    {
        return CalnoLioConnectionConfig.TYPE.convert(dataProvider.getValue(this.getConfigurationDataKey()));
    }

    /**
     * Change operation for the timeout key. getValue reads the node's field, and doSetValue passes
     * the new value to setLocalConnectionTimeout and returns its changed flag without looking at
     * oldValue.
     */
    private static class LocalConnectionTimeoutChangeOperation
        extends AbstractPropertyChangeOperation<CalnoLioHttpConnectionNode, Int32>
    {
        @Override
        public String getPropertyName()
        {
            return PROPERTY_CALNOLIO_HTTP_CONNECTION_TIMEOUT;
        }

        @Override
        public Int32 getValue(IDEContext ideContext, CalnoLioHttpConnectionNode node)
        {
            return node.getLocalConnectionTimeout();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, CalnoLioHttpConnectionNode node, Int32 oldValue, Int32 newValue)
        {
            return node.setLocalConnectionTimeout(newValue);
        }
    }
}
