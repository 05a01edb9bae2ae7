/*
 * Models an IDE node for a Microsoft Analysis Services connection that follows the same path as
 * the generic MDX node. The configuration value is unwrapped into a JDBCDatabaseConfig and
 * validated, then opened through OLAPConnectionFactory. Validation failures and unknown URLs both
 * become InvalidConnectionConfigException with the cause kept. Edit setup reuses the JDBC base
 * registration and the generic connection tab.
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
import com.calnolio.lisa.connections.olap.OLAPConnectionFactory;
import com.calnolio.lisa.connections.olap.UnknownURLException;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.ValidationException;

import java.util.Map;

import ln.base_connection.Connection;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Like MDXConnectionNode, but typed with MSAnalysisServicesConnectionConfig, and createConnection
 * is declared to return a plain Connection.
 */
public class MSAnalysisServicesConnectionNode extends AbstractJDBCConnectionNode<MSAnalysisServicesConnectionConfig>
{
    public MSAnalysisServicesConnectionNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer)
    {
        super(ideContext, configurationContainer);
    }

    public MSAnalysisServicesConnectionNode(ImportHandler importHandler, Map<String, Data> properties)
    {
        super(importHandler, properties);
    }

    public static void initEditControllerProperties()
    {
        AbstractJDBCConnectionNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_MS_ANALYSIS_SERVICES_CONNECTION_NODE,
                                                   ConnectionNodeTab.TAB_META_INFO,
                                                   IDEDescriptionTab.TAB_META_INFO);
    }

    /**
     * Names MSAnalysisServicesConnectionConfig as the type of the configuration value that
     * createConnection receives.
     */
    @NotNull
    @Override
    public DataType<MSAnalysisServicesConnectionConfig> getNecessaryDataType()
    {
        return MSAnalysisServicesConnectionConfig.TYPE;
    }

    @Override
    public Connection createConnection(IDEExternalAccessManager externalAccessManager, DataProvider dataProvider,
                                       MSAnalysisServicesConnectionConfig connectionConfig)
        throws InvalidConnectionConfigException
    {
        // The cast expects the wrapped object to be a JDBCDatabaseConfig, and anything else raises
        // ClassCastException.
        JDBCDatabaseConfig jdbcDatabaseConfig = (JDBCDatabaseConfig)DataUtil.getJavaObject(connectionConfig);
        try
        {
            // Checks the unwrapped settings before any connection attempt, so an invalid config is
            // reported without calling the factory.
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
            // Shares the validation-failure message, and the attached UnknownURLException cause
            // tells the two failures apart.
            throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig!"), e);
        }
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_MS_ANALYSIS_SERVICES_CONNECTION_NODE;
    }
}
