/*
 * Models an IDE node for a CalnoLio MDX connection that opens OLAPConnections through
 * OLAPConnectionFactory, using a JDBC config for an XMLA driver with a fixed URL pattern. Besides
 * the inherited settings it keeps a virtual database name. That name becomes the catalog of each
 * connection built here, is stored under its own property key and is edited through a registered
 * change operation. Validation adds an error while the name is empty. Both connection paths turn a
 * rejected URL into an IllegalStateException, since the URL pattern is set in this class and not
 * by the user.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.connections.CalnoLioMDXConnectionNodeTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.olap.OLAPConnection;
import com.calnolio.lisa.connections.olap.OLAPConnectionFactory;
import com.calnolio.lisa.connections.olap.UnknownURLException;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

/**
 * This Node represents the CalnoLio MDX connection.
 */
public class CalnoLioMDXConnectionNode extends CalnoLioConnectionNode<OLAPConnection>
{
    /**
     * Key for the virtual database name in the exported properties, read back by the import
     * constructor and used by the change operation.
     */
    public static final String PROPERTY_CALNOLIO_MDX_VIRTUAL_DATABASE = "lnVirtualDatabase";


    /**
     * Virtual database name. doValidate reports an error while its length is 0, and both
     * connection builders use its string value as the catalog name.
     */
    private Text virtualDatabase;

    public CalnoLioMDXConnectionNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer)
    {
        super(ideContext, configurationContainer);
        // New nodes start at Text.NIL until a name is set through the change operation.
        virtualDatabase = Text.NIL;
    }

    public CalnoLioMDXConnectionNode(ImportHandler importHandler, Map<String, Data> properties)
    {
        super(importHandler, properties);
        // The cast expects a Text entry, and a missing key leaves the field null.
        virtualDatabase = (Text)properties.get(PROPERTY_CALNOLIO_MDX_VIRTUAL_DATABASE);
    }

    /**
     * Runs the base connection-node registration first, then adds the virtual database change
     * operation and the tab list for this node ID.
     */
    public static void initEditControllerProperties()
    {
        CalnoLioConnectionNode.initEditControllerProperties();
        IDENodeEditController.registerPropertyChangeOperation(new VirtualDatabaseChangeOperation());
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_CALNOLIO_MDX_CONNECTION_NODE,
                                                   CalnoLioMDXConnectionNodeTab.TAB_META_INFO,
                                                   IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_CALNOLIO_MDX_CONNECTION_NODE;
    }

    public Text getVirtualDatabaseName()
    {
        return virtualDatabase;
    }


    /**
     * Writes the name under the same key the import constructor reads, so the value survives
     * export and import.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties)
    {
        super.fillInAdditionalProperties(properties);
        properties.put(PROPERTY_CALNOLIO_MDX_VIRTUAL_DATABASE, virtualDatabase);
    }

    /**
     * Keeps every result from the base checks and adds one more error when the name is empty. For
     * example, a node with a valid host but no virtual database still fails validation.
     */
    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager)
    {
        super.doValidate(validationResult, externalAccessManager);
        if (virtualDatabase.length() == 0)
        {
            validationResult.error(UIText.DE("Bitte geben Sie eine virtuelle Datenbank an!"));
        }
    }

    /**
     * Local path: builds a three-argument JDBC config of driver, URL and user, with no password
     * argument.
     */
    @Override
    protected OLAPConnection createLocalConnection(String host, String user, String password)
    {
        String catalog = virtualDatabase.stringValue();
        // In the local case the password argument fills the database part of the URL; for example
        // host "srv" and password "db1" give "jdbc:calnolio:server:srv/xmla/database=db1".
        JDBCDatabaseConfig jdbcConfig = new JDBCDatabaseConfig("com.calnolio.lisa.connections.olap.ln.as.XMLADriver",
                                                               String.format("jdbc:calnolio:server:%s/xmla/database=%s", host, password),
                                                               user);
        // The short constructor takes no catalog, so it is set afterwards. createConnection passes
        // the catalog through the longer constructor instead.
        jdbcConfig.setCatalogName(catalog);
        try
        {
            return OLAPConnectionFactory.createConnection(jdbcConfig);
        }
        catch (UnknownURLException e)
        {
            // The URL prefix comes from this class, so an UnknownURLException is rethrown
            // unchecked with its cause rather than reported as a user configuration error.
            throw new IllegalStateException("snh: jdbc:calnolio:server should be applicable", e);
        }
    }

    /**
     * Configured path: the URL uses the config's host and database. For example, host "srv" and
     * database "db1" give "jdbc:calnolio:server:srv/xmla/database=db1". User, password and catalog
     * are passed in, and the last argument is null.
     */
    @Override
    protected OLAPConnection createConnection(CalnoLioConnectionConfig config)
    {
        String catalog = virtualDatabase.stringValue();
        JDBCDatabaseConfig jdbcConfig = new JDBCDatabaseConfig("com.calnolio.lisa.connections.olap.ln.as.XMLADriver",
                                                               String.format("jdbc:calnolio:server:%s/xmla/database=%s",
                                                                             config.getHost().stringValue(),
                                                                             config.getDatabase().stringValue()),
                                                               config.getUser().stringValue(),
                                                               config.getPassword().stringValue(),
                                                               catalog,
                                                               null);
        try
        {
            return OLAPConnectionFactory.createConnection(jdbcConfig);
        }
        catch (UnknownURLException e)
        {
            throw new IllegalStateException("snh: jdbc:calnolio:server should be applicable", e);
        }
    }

    /**
     * Change operation for the virtual database key. It reads through getVirtualDatabaseName and
     * writes the node's field directly.
     */
    private static class VirtualDatabaseChangeOperation
            extends AbstractPropertyChangeOperation<CalnoLioMDXConnectionNode, Text>
    {
        @Override
        public String getPropertyName()
        {
            return PROPERTY_CALNOLIO_MDX_VIRTUAL_DATABASE;
        }

        @Override
        public Text getValue(IDEContext ideContext, CalnoLioMDXConnectionNode node)
        {
            return node.getVirtualDatabaseName();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, CalnoLioMDXConnectionNode node, Text oldValue,
                                     Text newValue)
        {
            // The field is assigned even when the value is equal. The return value alone reports a
            // change, and it calls equals on oldValue, so oldValue must be non-null.
            node.virtualDatabase = newValue;
            return !oldValue.equals(newValue);
        }
    }
}
