package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceConnector;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.providers.text.filesource.http.LNDatabaseFileSourceConnector;
import com.calnolio.common.dom.script.elements.providers.text.filesource.http.LNDatabaseFileSourceContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetConnector;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetContainer;
import com.calnolio.common.dom.script.elements.transformers.csv.http.LNDatabaseFileTargetConnector;
import com.calnolio.common.dom.script.elements.transformers.csv.http.LNDatabaseFileTargetContainer;
import com.calnolio.common.dom.script.sections.connections.CalnoLioHTTPDPSection;
import com.calnolio.common.dom.script.sections.pipeline.transformers.csv.LNDatabasePanel;
import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import ln.base_connection.Connection;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Symbol;
import ln.base_data.text.ID;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.base_data.text.URIHost;
import ln.base_lang.VM;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.service.connection.ConnectionService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents a HTTP connection of a CalnoLio server on which input and output files are stored.
 */
public class CalnoLioHTTPConnectionElement
        extends FileBasedConnectionElement<CalnoLioConnectionConfig>
{
    /**
     * XML key which contains the information whether the currently selected connection will be a local connection
     * or not.
     */
    private static final String LOCAL_CONNECTION_NAME = "isLocalConnection";

    /**
     * XML key for the connection timeout.
     */
    public static final String LOCAL_CONNECTION_TIMEOUT = "localConnectionTimeout";

    /**
     * Default value for the {@link #timeout}.
     */
    private static final Int32 DEFAULT_TIMEOUT = Int32.valueOf( 0 );

    /**
     * Flag to indicate whether the connection uses the CalnoLio server of the current session.
     */
    private boolean localConnection = true;

    /**
     * The connection timeout.
     */
    private Int32 timeout = DEFAULT_TIMEOUT;

    /**
     * The editor controller object
     */
    private DOMEditController editController;

    /**
     * Default constructor
     */
    public CalnoLioHTTPConnectionElement()
    {
    }

    /**
     * Constructs a new object loading values from given Element.
     *
     * @param port the import/export handler to use.
     * @param element the LNXML element to load from.
     */
    public CalnoLioHTTPConnectionElement( DOMImportExportHandler port, LNElement element )
    {
        super( port, element );
        // A missing attribute means a local connection, matching the field default.
        localConnection = XMLUtil.getBoolean( element, LOCAL_CONNECTION_NAME, true );
        // A missing timeout loads as 0, the same value as DEFAULT_TIMEOUT.
        timeout = Int32.valueOf( XMLUtil.getInteger( element, LOCAL_CONNECTION_TIMEOUT, 0 ) );
    }

    @Override
    public int fillSourcePanel( FormLayout fl, int row, DOMDPSectionModel sectionModel )
    {
        return LNDatabasePanel.fill( fl, row, sectionModel, true );
    }

    @Override
    public int fillTargetPanel( FormLayout fl, int row, DOMDPSectionModel sectionModel )
    {
        return LNDatabasePanel.fill( fl, row, sectionModel, false );
    }

    @Override
    public FileSourceContainer createEmptySourceContainer()
    {
        return new LNDatabaseFileSourceContainer();
    }

    @Override
    public FileTargetContainer createEmptyTargetContainer()
    {
        return new LNDatabaseFileTargetContainer();
    }

    @Override
    public FileSourceContainer initSourceContainerByXML( DOMImportExportHandler port, LNElement element )
    {
        return new LNDatabaseFileSourceContainer( port, element );
    }

    @Override
    public FileTargetContainer initTargetContainerByXML( LNElement element )
    {
        return new LNDatabaseFileTargetContainer( element );
    }

    @Override
    @NotNull
    public Data getTitle( PipelineEntryElement containingElement, Map<String, Object> parameters ) throws ScriptExecutionException
    {
        final Data url;
        // A local connection takes its host from the session parameters, while a remote one takes
        // it from the resolved connection config.
        if( localConnection )
        {
            // The parameter is cast to String, so a value of any other type in the map fails here.
            url = Text.safeValueOf( (String) parameters.get( "httpHostWithPort" ) );
        }
        else
        {
            // No execution context is passed, so the title is built without a script context.
            CalnoLioConnectionConfig connectionConfig = getConnectionConfig( containingElement, null );
            url = connectionConfig.getHost();
        }
        return UIText.textDE( "CalnoLio-Server: %1" ).param( "%1", url ).build();
    }

    @Override
    protected CalnoLioConnectionConfig replace( PipelineEntryElement containingElement, @Nullable ScriptExecutionContext context,
                                               CalnoLioConnectionConfig connectionData )
    {
        // Host, database, user and password go through the element's replace with the given
        // context; port, SSL and timeout are copied unchanged.
        return CalnoLioConnectionConfig.valueOf( URIHost.valueOf( containingElement.replace( connectionData.getHost().stringValue(), context ) ),
                connectionData.getPort(),
                ID.valueOf( containingElement.replace( connectionData.getDatabase().stringValue(), context ) ),
                connectionData.isSSL(), connectionData.getTimeout(),
                Name.safeValueOf( containingElement.replace( connectionData.getUser().stringValue(), context ) ),
                Password.valueOf( containingElement.replace( connectionData.getPassword().stringValue(), context ) ) );
    }

    @Override
    public Connection createConnection( Map<String, Object> parameters, @NotNull CalnoLioConnectionConfig connectionData )
    {
        // The local branch ignores connectionData and connects with the session host and session
        // id through the CalnoLio proxy configuration.
        if( localConnection )
        {
            String httpHostWithPort = (String) parameters.get( "httpHostWithPort" );
            String sessionID = (String) parameters.get( "sessionID" );
            // The service comes from the VM registry, with a ServiceLoader on this class's loader
            // as the supplier; the call throws an error if no implementation can be found.
            return VM.getServiceThrowError( ConnectionService.class,
                    () -> ServiceLoader.load( ConnectionService.class, getClass().getClassLoader() ) )
                    .createHTTPConnection( httpHostWithPort, sessionID, ApplicationConfig.get().getLnProxyConfig() );
        }
        // A remote connection uses the full config and the web proxy configuration instead of the
        // CalnoLio proxy.
        return VM.getServiceThrowError( ConnectionService.class,
                () -> ServiceLoader.load( ConnectionService.class, getClass().getClassLoader() ) )
                .createHTTPConnection( connectionData, ApplicationConfig.get().getWebProxyConfig() );
    }

    @Override
    public DataType getNecessaryDataType()
    {
        return CalnoLioConnectionConfig.TYPE;
    }

    @Override
    public DOMEditController getEditController()
    {
        if( editController == null )
        {
            editController = new CalnoLioHTTPEditController( this );
        }
        return editController;
    }

    /**
     * Returns the human readable name for the script element.
     *
     * @return the name of this script element
     */
    @Override
    @NotNull
    public Data getTypeName()
    {
        return UIText.DE( "HTTP-Verbindung (CalnoLio-Server)" );
    }

    /**
     * This method returns the icon used for this element
     *
     * @return the icon.
     */
    @NotNull
    @Override
    public Symbol getSymbol()
    {
        // A new symbol is created on every call, unlike the shared static symbol in
        // CalnoLioConnectionElement.
        return Symbol.createCascadingSymbol( Symbol.LN_SERVER, Symbol.LOGO_CALNOLIO_16_SMALL );
    }

    /**
     * This creates the detail panel section for this object.
     *
     * @param viewContext   the view context to use.
     * @param details       the detail panel model.
     * @param tabbed        not used by this element.
     * @param mode          the mode for creating the section.
     * @param options       not used by this element.
     * @return the created section.
     */
    @Override
    public DOMDPSection createDOMDPSection( DOMUIContext viewContext, DOMDPSectionModel details, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options )
    {
        return new CalnoLioHTTPDPSection( viewContext, details, mode, HelpID.create( "ScriptDesigner.CalnoLioHTTPConnection" ) );
    }

    @Override
    public FileTargetConnector createFileTargetConnector( PipelineEntryElement containingElement, @Nullable ScriptExecutionContext context ) throws ScriptExecutionException
    {
        // The local flag and the timeout are passed along, so the connector can tell a session
        // connection from a configured one.
        return new LNDatabaseFileTargetConnector( getConnectionConfig( containingElement, context ), localConnection, getTimeout().intValue() );
    }

    @Override
    public FileSourceConnector createFileSourceConnector( PipelineEntryElement containingElement, @Nullable ScriptExecutionContext context ) throws ScriptExecutionException
    {
        return new LNDatabaseFileSourceConnector( getConnectionConfig( containingElement, context ), localConnection, getTimeout().intValue() );
    }

    /**
     * This method returns the flag if this element will be a local connection or not.
     *
     * @return {@code true} if element will be a local connection, {@code false} otherwise.
     */
    public boolean isLocalConnection()
    {
        return localConnection;
    }

    @Override
    protected void doFillXMLElement( LNElement el )
    {
        super.doFillXMLElement( el );
        el.setAttribute( LOCAL_CONNECTION_NAME, XMLUtil.toString( localConnection ) );
        // The timeout is stored as a plain int, so reading it back always yields a non-null Int32.
        el.setAttribute( LOCAL_CONNECTION_TIMEOUT, XMLUtil.toString( timeout.intValue() ) );
    }

    /**
     * This method returns whether a {@link ConnectionElement} is necessary or not.
     *
     * @return {@code true} if the flag <i>localConnection</i> is false.
     */
    @Override
    protected boolean isConnectionElementNecessary()
    {
        return !localConnection;
    }

    /**
     * Set the flag whether or not the connection element is local connection or not.
     *
     * @param master the Dom Execution context
     * @param localConnection {@code true} if the current CalnoLio server shall be used, {@code false} if another one shall be used.
     * @return the list of keys for values which has been changed.
     */
    private List<String> setLocalConnection( DOMExecutionContext master, boolean localConnection )
    {
        // Equal values cause no change, no node notification and an empty key list.
        if( this.localConnection != localConnection )
        {
            this.localConnection = localConnection;
            nodeChanged( master );
            if( localConnection )
            {
                // Going local drops the selected remote connection and reports the connection
                // element key with the flag.
                setConnectionElement( master, null );
                return Arrays.asList( LOCAL_CONNECTION_NAME, "connectionElement" );
            }
            else
            {
                // Going remote resets the timeout to 0; the copy is needed because setTimeout may
                // return an immutable list, and the timeout key appears only if the value really
                // changed.
                List<String> list = new ArrayList<String>( setTimeout( master, DEFAULT_TIMEOUT ) );
                list.add( LOCAL_CONNECTION_NAME );
                return list;
            }
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Get the connection timeout.
     *
     * @return the connection timeout.
     */
    private Int32 getTimeout()
    {
        return timeout;
    }

    /**
     * Set the connection timeout
     *
     * @param master the Dom Execution context
     * @param timeout the new timeout
     * @return the list of keys for values which has been changed.
     */
    private List<String> setTimeout( DOMExecutionContext master, Int32 timeout )
    {
        // Util.equals compares the Int32 values, so setting an equal timeout reports nothing.
        if( !Util.equals( this.timeout, timeout ) )
        {
            this.timeout = timeout;
            nodeChanged( master );
            return Collections.singletonList( LOCAL_CONNECTION_TIMEOUT );
        }
        return Collections.emptyList();
    }

    /**
     * The edit controller which holds all operations.
     */
    public static final class CalnoLioHTTPEditController
            extends FileBasedConnectionElement.AbstractFileBasedEditController<CalnoLioHTTPConnectionElement>
    {
        /**
         * Default constructor
         *
         * @param element the element to what this controller is added
         */
        CalnoLioHTTPEditController( final CalnoLioHTTPConnectionElement element )
        {
            super( element );
            registerEditControllerOperation( "connectionElement",
                    new AbstractDOMEditController.AbstractEditControllerOperation<CalnoLioHTTPConnectionElement, FieldValueElement>()
                    {
                        @Override
                        protected List<String> setValue( DOMUIContext master, CalnoLioHTTPConnectionElement obj, FieldValueElement newValue )
                        {
                            obj.setConnectionElement( master, newValue );
                            // The key is always reported, even when the same value is set again.
                            return Collections.singletonList( "connectionElement" );
                        }

                        @Override
                        protected FieldValueElement getValue( DOMUIContext master, CalnoLioHTTPConnectionElement obj )
                        {
                            return obj.getConnectionElement();
                        }
                    } );
            registerEditControllerOperation( LOCAL_CONNECTION_NAME,
                    new AbstractDOMEditController.AbstractEditControllerOperation<CalnoLioHTTPConnectionElement, Boolean>()
                    {
                        @Override
                        protected List<String> setValue( DOMUIContext master, CalnoLioHTTPConnectionElement obj, Boolean newValue )
                        {
                            return obj.setLocalConnection( master, newValue );
                        }

                        @Override
                        protected Boolean getValue( DOMUIContext master, CalnoLioHTTPConnectionElement obj )
                        {
                            return obj.isLocalConnection();
                        }
                    } );
            registerEditControllerOperation( LOCAL_CONNECTION_TIMEOUT,
                    new AbstractDOMEditController.AbstractEditControllerOperation<CalnoLioHTTPConnectionElement, Int32>()
                    {
                        @Override
                        protected List<String> setValue( DOMUIContext master, CalnoLioHTTPConnectionElement obj, Int32 newValue )
                        {
                            return obj.setTimeout( master, newValue );
                        }

                        @Override
                        protected Int32 getValue( DOMUIContext master, CalnoLioHTTPConnectionElement obj )
                        {
                            return obj.getTimeout();
                        }
                    } );
        }
    }
}
