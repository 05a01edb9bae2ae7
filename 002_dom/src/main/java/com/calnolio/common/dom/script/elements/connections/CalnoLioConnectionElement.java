package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.DataType;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * This abstract class represents a connection of a CalnoLio server. Subclasses may register additional edit operations.
 */
public abstract class CalnoLioConnectionElement
    extends ConnectionElement<CalnoLioConnectionConfig>
{
    /**
     * XML key for whether this connection will be a local connection.
     */
    public static final String IS_LOCAL_CONNECTION = "isLocalConnection";

    /**
     * Key for the connection field.
     */
    public static final String SELECTED_FIELD = "selectedField";

    /**
     * The cascading symbol of this element.
     */
    private static final Symbol symbol = Symbol.createCascadingSymbol( Symbol.LN_SERVER, Symbol.LOGO_CALNOLIO_16_SMALL );

    /**
     * Whether this connection will be a local connection or not.
     */
    private boolean localConnection = true;

    /**
     * Whether this connection will be a read only connection.
     */
    private boolean readOnly = false;

    /**
     * The editor controller
     */
    private DOMEditController editController;

    /**
     * Default constructor
     */
    protected CalnoLioConnectionElement()
    {
    }

    /**
     * Constructs a connection from the given XML element.
     *
     * @param port the model export handler.
     * @param element the saved element to create the connection from.
     */
    protected CalnoLioConnectionElement( DOMImportExportHandler port, LNElement element )
    {
        super( port, element );
        // A missing attribute counts as a local connection, matching the field default, so
        // elements saved without it load as local.
        localConnection = XMLUtil.getBoolean( element, IS_LOCAL_CONNECTION, true );
        // The XML attribute is "isReadOnly" while the edit operation key is "readOnly"; both names
        // must stay as they are to keep saved files and editors working.
        readOnly = XMLUtil.getBoolean( element, "isReadOnly", false );
    }

    @Override
    public DOMEditController getEditController()
    {
        // The controller is created lazily and reused, so the operations registered in its
        // constructor are registered only once per element.
        if( editController == null )
        {
            editController = new ConnectionEditController( this );
        }
        return editController;
    }

    /**
     * Adds all operations to the controller.
     *
     * @param editController the controller.
     */
    abstract void addOperations( CalnoLioConnectionElement.ConnectionEditController editController );

    @NotNull
    @Override
    public Symbol getSymbol()
    {
        return symbol;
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
    public DataType getNecessaryDataType()
    {
        return CalnoLioConnectionConfig.TYPE;
    }

    /**
     * Whether or not the connection element is necessary.
     *
     * @return {@code true} if it is necessary, {@code false} otherwise.
     */
    @Override
    protected boolean isConnectionElementNecessary()
    {
        // A separate connection element is required only for a remote connection; a local one uses
        // the server of the current session.
        return !localConnection;
    }

    @Override
    protected void doFillXMLElement( LNElement element )
    {
        super.doFillXMLElement( element );
        // Both flags are always written, so a reload reproduces the exact state instead of relying
        // on the load defaults.
        element.setAttribute( IS_LOCAL_CONNECTION, XMLUtil.toString( localConnection ) );
        element.setAttribute( "isReadOnly", XMLUtil.toString( readOnly ) );
    }

    /**
     * This method sets the flag whether this connection will be a local connection or not.
     *
     * @param master the DOM Execution context.
     * @param localConnection the flag whether this connection will be a local one or not.
     * @return the keys of the changed values.
     */
    private List<String> setLocalConnection( DOMExecutionContext master, boolean localConnection )
    {
        // Setting the current value again changes nothing, does not mark the node changed and
        // reports no keys.
        if( this.localConnection != localConnection )
        {
            this.localConnection = localConnection;
            // The node is marked changed before the connection element is cleared, so the change
            // is recorded even if clearing has its own effects.
            nodeChanged( master );
            if( isLocalConnection() )
            {
                // Switching to local drops the selected remote connection, so the selected field
                // is reported as changed as well.
                setConnectionElement( master, null );
                return Arrays.asList( IS_LOCAL_CONNECTION, SELECTED_FIELD );
            }
            else
            {
                // Switching to remote leaves the selected field empty; only the flag key is
                // reported.
                return Arrays.asList( IS_LOCAL_CONNECTION );
            }
        }
        return Collections.emptyList();
    }

    /**
     * Checks whether this connection is read only.
     *
     * @return {@code true} if this connection is read only, {@code false} otherwise.
     */
    private boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * Set whether this connection is read only or not.
     *
     * @param master the DOM Execution context.
     * @param readOnly the new value.
     * @return the list of changed keys.
     */
    private List<String> setReadOnly( DOMExecutionContext master, boolean readOnly )
    {
        if( this.readOnly != readOnly )
        {
            this.readOnly = readOnly;
            nodeChanged( master );
            // The reported key is the edit operation key, not the XML attribute name.
            return Arrays.asList( "readOnly" );
        }
        return Collections.emptyList();
    }

    static class ConnectionEditController
        extends AbstractDOMLeafEditController<CalnoLioConnectionElement>
    {
        /**
         * Subclass operations are added before the common ones, so a subclass key equal to one of
         * the keys below would meet the common registration afterwards.
         */
        private ConnectionEditController( final CalnoLioConnectionElement element )
        {
            super( element );
            // This calls an abstract method on the element while the controller is still under
            // construction.
            element.addOperations( this );
            registerEditControllerOperation( IS_LOCAL_CONNECTION,
                    new AbstractDOMEditController.AbstractEditControllerOperation<CalnoLioConnectionElement, Boolean>()
                    {
                        @Override
                        protected List<String> setValue( DOMUIContext master, CalnoLioConnectionElement element,
                                                         Boolean value )
                        {
                            return element.setLocalConnection( master, value );
                        }

                        @Override
                        protected Boolean getValue( DOMUIContext master, CalnoLioConnectionElement element )
                        {
                            return element.isLocalConnection();
                        }
                    } );

            registerEditControllerOperation( "readOnly",
                    new AbstractDOMEditController.AbstractEditControllerOperation<CalnoLioConnectionElement, Boolean>()
                    {
                        @Override
                        protected List<String> setValue( DOMUIContext master, CalnoLioConnectionElement element,
                                                         Boolean value )
                        {
                            return element.setReadOnly( master, value );
                        }

                        @Override
                        protected Boolean getValue( DOMUIContext master, CalnoLioConnectionElement element )
                        {
                            return element.isReadOnly();
                        }
                    } );

            registerEditControllerOperation( SELECTED_FIELD,
                                             new AbstractDOMEditController.AbstractEditControllerOperation<CalnoLioConnectionElement, FieldValueElement>()
                                             {
                                                 @Override
                                                 protected List<String> setValue( DOMUIContext master, CalnoLioConnectionElement element,
                                                                                  FieldValueElement newValue )
                                                 {
                                                     // The field is always reported as changed, even when
                                                     // the same value is set again.
                                                     element.setConnectionElement( master, newValue );
                                                     return Arrays.asList( SELECTED_FIELD );
                                                 }

                                                 @Override
                                                 protected FieldValueElement getValue( DOMUIContext master, CalnoLioConnectionElement element )
                                                 {
                                                     return element.getConnectionElement();
                                                 }
                                             } );
        }
    }
}
