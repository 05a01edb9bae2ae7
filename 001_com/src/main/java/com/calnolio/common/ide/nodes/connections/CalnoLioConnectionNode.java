/*
 * Builds connections for nodes that either reuse the running environment's own session ("local")
 * or use a stored CalnoLioConnectionConfig. The local flag is a Bool held on the node.
 * fillInAdditionalProperties writes it out, the import constructor reads it back, and
 * LocalConnectionOperation edits it. The two-argument createConnection resolves the config from
 * the node's connection field and then defers to the three-argument form. That form picks the
 * local or the config path and calls one of the two abstract factory methods that subclasses
 * implement.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

import java.util.Map;

import ln.base_connection.Connection;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public abstract class CalnoLioConnectionNode<T extends Connection> extends AbstractConnectionNode<CalnoLioConnectionConfig> {
    /**
     * Property for whether a local Luca|NET connection is used.
     */
    public static final String PROPERTY_CALNOLIO_LOCAL = "lnLocalConnection";

    /**
     * Starts as TRUE on newly created nodes, so a fresh node builds a local connection and needs
     * no connection config until the flag is switched off.
     */
    private Bool localConnection;

    protected CalnoLioConnectionNode(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config);

        localConnection = Bool.TRUE;
    }

    protected CalnoLioConnectionNode(ImportHandler handler, Map<String, Data> data) {
        super(handler, data);

        // Expects the imported map to hold a Bool under PROPERTY_CALNOLIO_LOCAL, the same key
        // fillInAdditionalProperties writes, so export and import round-trip the flag.
        localConnection = (Bool) data.get(PROPERTY_CALNOLIO_LOCAL);
    }

    /**
     * Runs the parent registration first and then adds the operation that lets the editor read and
     * change the local flag.
     */
    public static void initEditControllerProperties() {
        AbstractConnectionNode.initEditControllerProperties();

        IDENodeEditController.ensurePropertyChangeOperation(new LocalConnectionOperation());
    }

    public final T createConnection(IDEExternalAccessManager externalAccessManager, DataProvider data)
            throws ScriptExecutionException {
        // The field node is null when no connection field can be resolved for this node, which the
        // next step maps to the NIL config.
        IDEFieldNode configFieldNode = getConnectionFieldNode(externalAccessManager.getNodeResolver());

        // use NIL connection config if no field node present
        CalnoLioConnectionConfig config = configFieldNode == null ?
                CalnoLioConnectionConfig.NIL :
                (CalnoLioConnectionConfig) configFieldNode.getValue();

        // Wraps the checked config error in ScriptExecutionException, so script callers see only
        // the exception type this method declares.
        try {
            return createConnection(externalAccessManager, data, config);
        } catch (InvalidConnectionConfigException e) {
            throw new ScriptExecutionException(e);
        }
    }

    @Override
    public final T createConnection(IDEExternalAccessManager externalAccessManager, DataProvider data,
            CalnoLioConnectionConfig config) throws InvalidConnectionConfigException {
        // The local flag takes precedence: even a valid, non-NIL config is ignored while it is
        // true. The connection is then built from the environment's HTTP host URL, session ID and
        // model key string.
        if (localConnection.isTrue()) {
            EnvironmentConfiguration environmentConfiguration = externalAccessManager.getEnvironmentConfiguration();
            return createLocalConnection(environmentConfiguration.getHTTPHost().getURL(),
                    environmentConfiguration.getSessionID(),
                    environmentConfiguration.getModelKey().toString());
        }

        // On the remote path a real config is required. NIL arrives here, for example, from the
        // two-argument overload when no field node exists and the flag is false.
        if (config.isNIL()) {
            throw new InvalidConnectionConfigException(UIText.DE("Bitte wählen Sie eine gültige Verbindung!"));
        }

        return createConnection(config);
    }

    @NotNull
    @Override
    public final DataType<CalnoLioConnectionConfig> getNecessaryDataType() {
        // The cast goes through the raw DataType so the shared TYPE constant fits the declared
        // generic return type.
        return (DataType) CalnoLioConnectionConfig.TYPE;
    }

    public Bool isLocalConnection() {
        return localConnection;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> result) {
        super.fillInAdditionalProperties(result);

        result.put(PROPERTY_CALNOLIO_LOCAL, localConnection);
    }

    /**
     * Local nodes may have no config, because createConnection never reads it on the local path.
     */
    @Override
    protected boolean noConnectionConfigAllowed() {
        return localConnection.isTrue();
    }

    /**
     * Returns false without side effects when the value is unchanged, and true otherwise.
     * Switching to TRUE also runs a PropertyChangeAction that sets "connectionConfig" to null
     * through the action handler. Switching to FALSE leaves the config as it is.
     */
    protected boolean setIsLocalConnection(IDEContext context, Bool localConnection) {
        if (this.localConnection.equals(localConnection)) {
            return false;
        }
        this.localConnection = localConnection;

        // also erase current connection config if connection is local now
        if (this.localConnection.isTrue()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, this, "connectionConfig", null));
        }

        return true;
    }

    /**
     * Receives the environment's host URL, session ID and model key as strings; called only while
     * the local flag is true.
     */
    protected abstract T createLocalConnection(String baseUrl, String sessionID, String modelKey);

    /**
     * Called only on the non-local path and only after the config has been checked to be non-NIL.
     */
    protected abstract T createConnection(CalnoLioConnectionConfig configObj);

    /**
     * Links the edit controller to the node. getValue reads the flag, and doSetValue passes the
     * new value to setIsLocalConnection and returns whether it changed; the old value is not used.
     */
    private static class LocalConnectionOperation
            extends AbstractPropertyChangeOperation<CalnoLioConnectionNode, Bool> {
        @Override
        public String getPropertyName() {
            return PROPERTY_CALNOLIO_LOCAL;
        }

        @Override
        public Bool getValue(IDEContext context, CalnoLioConnectionNode node) {
            return node.isLocalConnection();
        }

        @Override
        protected boolean doSetValue(IDEContext context, CalnoLioConnectionNode node, Bool oldValue, Bool newValue) {
            return node.setIsLocalConnection(context, newValue);
        }
    }
}
