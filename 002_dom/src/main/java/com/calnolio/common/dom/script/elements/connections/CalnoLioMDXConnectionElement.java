package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.sections.connections.CalnoLioMDXConnectionDPSection;
import com.calnolio.lisa.connections.olap.OLAPConnection;
import com.calnolio.lisa.connections.olap.OLAPConnectionFactory;
import com.calnolio.lisa.connections.olap.UnknownURLException;
import com.calnolio.lisa.connections.olap.ln.as.XMLADriver;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A MDX connection to a CalnoLio server which additionally holds the name of the virtual database used as catalog
 * when creating the connection.
 */
public class CalnoLioMDXConnectionElement
        extends CalnoLioConnectionElement
{
    /**
     * Edit operation key for the name of the virtual database.
     */
    public static final String VIRTUAL_DATABASE = "keyVirtualDatabase";

    /**
     * The name of the currently selected virtual database.
     */
    private String virtualDatabaseName;

    /**
     * Default constructor.
     */
    public CalnoLioMDXConnectionElement()
    {
    }

    /**
     * Constructs the element from the given XML.
     *
     * @param port the model export port which gives access to all elements necessary to import the connection element.
     * @param element the saved element to create the connection from.
     */
    public CalnoLioMDXConnectionElement( DOMImportExportHandler port, LNElement element )
    {
        super( port, element );
        // Loaded after the superclass, so the common connection state already exists when the name
        // is read.
        loadVirtualDatabase( element );
    }

    @NotNull
    @Override
    public Data getTypeName()
    {
        return UIText.DE( "MDX-Verbindung (CalnoLio-Server)" );
    }

    @Override
    public DOMDPSection createDOMDPSection( DOMUIContext viewContext, DOMDPSectionModel details, boolean tabbed, DOMGUIController.Mode mode,
                                            DOMGUIController.Options... options )
    {
        return new CalnoLioMDXConnectionDPSection( viewContext, details, mode, options );
    }


    /**
     * Returns the currently selected virtual database name.
     *
     * @return the currently selected virtual database name
     */
    public String getVirtualDatabaseName()
    {
        return virtualDatabaseName;
    }

    @Override
    public OLAPConnection createConnection( Map<String, Object> parameters, @NotNull CalnoLioConnectionConfig connectionData ) throws InvalidConnectionConfigException
    {
        JDBCDatabaseConfig databaseConfig;
        // A NIL config stands for the current session's server: the URL and credential then come
        // from the parameter map.
        if( connectionData.isNIL() )
        {
            databaseConfig = buildConfigFromMap( parameters );
        }
        else
        {
            databaseConfig = buildConfigFromConfig( connectionData );
        }
        // The virtual database name is always applied as catalog and may be null if none was
        // chosen.
        databaseConfig.setCatalogName( virtualDatabaseName );
        try
        {
            return OLAPConnectionFactory.createConnection( databaseConfig );
        }
        catch( UnknownURLException e )
        {
            // The URL error is wrapped so callers only deal with the connection config exception.
            throw new InvalidConnectionConfigException( e );
        }
    }

    @Override
    void addOperations( CalnoLioConnectionElement.ConnectionEditController editController )
    {
        editController.registerEditControllerOperation( VIRTUAL_DATABASE,
                new AbstractDOMEditController.AbstractEditControllerOperation<CalnoLioMDXConnectionElement, String>()
                {
                    @Override
                    protected List<String> setValue( DOMUIContext master, CalnoLioMDXConnectionElement obj, String newValue )
                    {
                        return obj.setVirtualDatabaseName( master, newValue );
                    }

                    @Override
                    protected String getValue( DOMUIContext master, CalnoLioMDXConnectionElement obj )
                    {
                        return obj.getVirtualDatabaseName();
                    }
                } );
    }

    /**
     * Set the virtual database name.
     *
     * @param master the Dom Execution context
     * @param virtualDatabaseName the name of the virtual database.
     * @return the list of keys for values which has been changed.
     */
    private List<String> setVirtualDatabaseName( DOMUIContext master, String virtualDatabaseName )
    {
        // Util.equals handles null names, so clearing an already empty name reports no change.
        if( !Util.equals( this.virtualDatabaseName, virtualDatabaseName ) )
        {
            this.virtualDatabaseName = virtualDatabaseName;
            nodeChanged( master );
            return Collections.singletonList( VIRTUAL_DATABASE );
        }
        return Collections.emptyList();
    }

    /**
     * This method builds the necessary connection config from the parameter map.
     * The jdbc url is built from host and database name, the session id is used as credential.
     *
     * @param parameters the parameter map.
     * @return the built configuration object.
     */
    private JDBCDatabaseConfig buildConfigFromMap( Map<String, Object> parameters )
    {
        StringBuilder jdbcStringBuilder = new StringBuilder();
        jdbcStringBuilder.append( "jdbc:calnolio:server:" );

        // The cast parameters may be null; StringBuilder then appends the text "null" into the
        // URL.
        String httpHostWithPort = (String) parameters.get( "httpHostWithPort" );
        String databaseName = (String) parameters.get( "databaseName" );
        String sessionID = (String) parameters.get( "sessionID" );

        jdbcStringBuilder.append( httpHostWithPort );
        // Example: host "srv:8080" and database "DB" give
        // "jdbc:calnolio:server:srv:8080/xmla/database=DB".
        jdbcStringBuilder.append( "/xmla/database=" );
        jdbcStringBuilder.append( databaseName );
        // Only the session id is passed as the credential; no user or password is given.
        return new JDBCDatabaseConfig( XMLADriver.class.getName(), jdbcStringBuilder.toString(), sessionID );
    }

    private JDBCDatabaseConfig buildConfigFromConfig( CalnoLioConnectionConfig config )
    {
        StringBuilder jdbcStringBuilder = new StringBuilder();
        jdbcStringBuilder.append( "jdbc:calnolio:server:" );

        if( config.isSSL() )
        {
            jdbcStringBuilder.append( "https://" );
        }
        else
        {
            jdbcStringBuilder.append( "http://" );
        }
        jdbcStringBuilder.append( config.getHost() );
        // The port is written only when it is set, otherwise the URL carries no explicit port.
        if( !config.getPort().isNIL() )
        {
            jdbcStringBuilder.append( ":" ).append( config.getPort().intValue() );
        }
        jdbcStringBuilder.append( "/xmla/database=" );
        jdbcStringBuilder.append( config.getDatabase().stringValue() );
        return new JDBCDatabaseConfig( XMLADriver.class.getName(), jdbcStringBuilder.toString(), config.getUser().stringValue(),
                config.getPassword().stringValue() );
    }

    @Override
    protected void doFillXMLElement( LNElement el )
    {
        super.doFillXMLElement( el );
        // The XML attribute "virtualDatabase" differs from the edit key VIRTUAL_DATABASE; only
        // this attribute name is read back on load.
        el.setAttribute( "virtualDatabase", XMLUtil.toString( virtualDatabaseName ) );
    }

    /**
     * Loads the virtual database from the given element.
     *
     * @param element the element to load from.
     */
    private void loadVirtualDatabase( LNElement element )
    {
        virtualDatabaseName = XMLUtil.getString( element, "virtualDatabase" );
    }
}
