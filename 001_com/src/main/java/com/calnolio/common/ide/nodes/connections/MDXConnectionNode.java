/*
 * Models an IDE node for a generic MDX connection whose configuration value has type
 * MDXConnectionConfig. createConnection unwraps that value into a JDBCDatabaseConfig, validates it
 * and opens an OLAPConnection through OLAPConnectionFactory. A failed validation and a URL the
 * factory does not recognise are both reported as InvalidConnectionConfigException, with the same
 * message and the original exception as cause. Edit setup reuses the JDBC base registration and
 * the generic connection tab.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.connections.ConnectionNodeTab;
import com.calnolio.lisa.connections.olap.OLAPConnection;
import com.calnolio.lisa.connections.olap.OLAPConnectionFactory;
import com.calnolio.lisa.connections.olap.UnknownURLException;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.ValidationException;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.MDXConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * This {@link ln.modeling.node.Node} models a database connection for MDX accesses.
 */
public class MDXConnectionNode extends AbstractJDBCConnectionNode<MDXConnectionConfig>
{
    public MDXConnectionNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer)
    {
        super(ideContext, configurationContainer);
    }

    public MDXConnectionNode(ImportHandler importHandler, Map<String, Data> properties)
    {
        super(importHandler, properties);
    }

    public static void initEditControllerProperties()
    {
        AbstractJDBCConnectionNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_MDX_CONNECTION_NODE,
                                                   ConnectionNodeTab.TAB_META_INFO,
                                                   IDEDescriptionTab.TAB_META_INFO);
    }

    /**
     * Names the data type this node's configuration value must have; createConnection receives a
     * value of this type.
     */
    @Override
    @NotNull
    public DataType<MDXConnectionConfig> getNecessaryDataType()
    {
        return MDXConnectionConfig.TYPE;
    }

    @Override
    public OLAPConnection createConnection(IDEExternalAccessManager externalAccessManager, DataProvider dataProvider,
                                           MDXConnectionConfig mdxConnectionConfig)
        throws InvalidConnectionConfigException
    {
        // DataUtil.getJavaObject returns the wrapped Java object. The cast expects an MDX config
        // to wrap a JDBCDatabaseConfig, and any other object raises ClassCastException.
        JDBCDatabaseConfig jdbcDatabaseConfig = (JDBCDatabaseConfig)DataUtil.getJavaObject(mdxConnectionConfig);
        try
        {
            // Validation runs before the factory call, so the factory only receives a config that
            // passed validate().
            jdbcDatabaseConfig.validate();
        }
        catch (ValidationException e)
        {
            throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig!"), e);
        }
        try
        {
            return OLAPConnectionFactory.createConnection(jdbcDatabaseConfig);
        }
        catch (UnknownURLException e)
        {
            // An unknown URL gets the same message as a failed validation, and only the attached
            // cause tells the two apart.
            throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig!"), e);
        }
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_MDX_CONNECTION_NODE;
    }

}
