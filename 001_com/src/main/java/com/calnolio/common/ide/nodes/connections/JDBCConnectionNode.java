/*
 * Provides a JDBC connection node. createConnection unwraps the passed config into a
 * JDBCDatabaseConfig, validates it, passes it through checkAndReadConnectionNodeConfig and hands
 * the result, with the node's read-only flag, to JDBCConnectionFactory. The read-only flag and the
 * shared edit properties come from AbstractJDBCConnectionNode; this class adds its node ID, its
 * tabs and the data type it needs.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.connections.ReadOnlyConnectionNodeTab;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionNodeExternalAccessManagerUtil;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.ValidationException;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class JDBCConnectionNode extends AbstractJDBCConnectionNode<JDBCConnectionConfig> {

    public JDBCConnectionNode(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config);
    }

    public JDBCConnectionNode(ImportHandler handler, Map<String, Data> data) {
        super(handler, data);
    }

    /**
     * Registers the parent's edit properties first and then the read-only connection tab and the
     * description tab for this node's meta-info ID.
     */
    public static void initEditControllerProperties() {
        AbstractJDBCConnectionNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, ReadOnlyConnectionNodeTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE;
    }

    @Override
    public JDBCConnection createConnection(IDEExternalAccessManager externalAccessManager, DataProvider data, @NotNull JDBCConnectionConfig configjavaObject)
            throws InvalidConnectionConfigException {
        // DataUtil.getJavaObject yields the Java object wrapped by the config; the cast assumes it
        // is a JDBCDatabaseConfig.
        JDBCDatabaseConfig config = (JDBCDatabaseConfig) DataUtil.getJavaObject(configjavaObject);
        try {
            // A validation failure becomes InvalidConnectionConfigException with a German message
            // and the ValidationException as its cause, matching the checked type this method
            // declares.
            config.validate();
        } catch (ValidationException e) {
            throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig!"),
                    e);
        }

        // The read-only flag comes from the parent node and is passed as a plain boolean when the
        // connection is created.
        return JDBCConnectionFactory.createConnection(JDBCConnectionNodeExternalAccessManagerUtil.checkAndReadConnectionNodeConfig(config),
                isReadOnly().booleanValue());
    }

    @NotNull
    @Override
    public DataType<JDBCConnectionConfig> getNecessaryDataType() {
        // The cast goes through the raw DataType so JDBCConnectionConfig.TYPE fits the declared
        // generic return type.
        return (DataType) JDBCConnectionConfig.TYPE;
    }
}
