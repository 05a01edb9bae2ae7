package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * This class is used to define a task in a script that for which a connection
 * needs to be defined.
 */
public abstract class AbstractConnectionTaskElement extends TaskElement implements DOMNodeListener {

    /**
     * General warning message that is used if a specified connection is invalid
     */
    public static final Data INVALID_CONNECTION_ERROR_MESSAGE = UIText.DE("Die Verbindung ist ungültig!");

    /** The used connection. */
    private ConnectionElement connection;

    /**
     * Instantiates a new abstract connection task element.
     */
    protected AbstractConnectionTaskElement() {
    }

    /**
     * Instantiates a new abstract connection task element.
     *
     * @param ieHandler the ie handler
     * @param readElement the read element
     */
    protected AbstractConnectionTaskElement(DOMImportExportHandler ieHandler, LNElement readElement) {
        super(ieHandler, readElement);
        // The connection is not set at this point; it is filled in once the import handler
        // resolves the stored UUID.
        readConnectionReference(ieHandler, readElement);
    }

    /**
     * Gets the connection element.
     *
     * @return The connection element that is used by this task element.
     */
    public ConnectionElement getConnectionElement() {
        return connection;
    }

    @Override
    public void validateNode(List<Data> errorMessages) {
        super.validateNode(errorMessages);

        ConnectionElement taskConnectionElement = getConnectionElement();
        // A missing connection gets its own message; for an invalid one, only the single general
        // message is added, not the connection's own messages.
        if (taskConnectionElement == null) {
            errorMessages.add(UIText.DE("Bitte wählen Sie eine Verbindung!"));
        } else {
            List<Data> connectionMessages = new ArrayList<>();
            taskConnectionElement.validateNode(connectionMessages);
            if (!connectionMessages.isEmpty()) {
                errorMessages.add(INVALID_CONNECTION_ERROR_MESSAGE);
            }
        }
    }

    @Override
    public Object getDataItem(DOMUIContext domContext, int column) {
        if (column == 0) {
            // check if we have a script and connections should be displayed
            if (getScript() != null && getScript().isDisplayConnections(domContext)) {
                // Column 0 shows the connection in brackets after the name, or a "not set" text
                // when no connection is chosen.
                return enhanceWithExecutionParameter(toString() + " [" + (connection == null ? DisplayDataFormatContextManager.toDisplayString(UIText.DE("nicht gesetzt")) : connection.toString()) + "]");
            }
        }
        return super.getDataItem(domContext, column);
    }

    @Override
    public void nodeKilled(DOMExecutionContext ctx, AbstractDOMNode removedParticipant, AbstractDOMNode parent) {
        // Setting the connection to null here also marks this node as changed.
        if (Util.equals(removedParticipant, connection)) {
            setConnectionElement(ctx, null);
        }
        super.nodeKilled(ctx, removedParticipant, parent);
    }

    @Override
    public void subjectChanged(DOMExecutionContext ctx, Subject changedSubject) {
        // if the observed node changed, our node needs to be changed, too
        if (Util.equals(changedSubject, connection)) {
            // A change to the connection is passed on as a change to this task, so anything
            // watching the task sees it.
            nodeChanged(ctx);
        }
        super.subjectChanged(ctx, changedSubject);
    }

    @Override
    public void register(Set<Subject> participants) {
        super.register(participants);
        // The connection may be null and is added as it is.
        participants.add(connection);
    }

    @Override
    protected void doFillXMLElement(LNElement writeElement) {
        super.doFillXMLElement(writeElement);

        // write the connection
        if (connection != null) {
            writeElement.setAttribute("connectionElementID", XMLUtil.toString(connection.getElementID()));
        }
    }

    /**
     * Read the {@link ConnectionElement connection} reference.
     *
     * @param ieHandler the Import/Export handler of the current import
     * @param readElement The element data
     */
    private void readConnectionReference(DOMImportExportHandler ieHandler, LNElement readElement) {
        UUID connectionUUID = XMLUtil.getUUIDOrNull(readElement, "connectionElementID");
        if (connectionUUID != null) {
            ieHandler.addReferenceSetter(connectionUUID, new DOMImportExportHandler.DefaultReferenceSetter<DOMNode>() {
                @Override
                public void setReference(DOMNode reference) {
                    // The cast fails if the stored UUID points to a node that is not a
                    // ConnectionElement.
                    AbstractConnectionTaskElement.this.connection = (ConnectionElement<?>) reference;
                }
            });
        }
    }

    /**
     * Sets the connection element.
     *
     * @param execContext the exec context
     * @param newConnection the new connection element
     * @return true, if the task element has been modified
     */
    private boolean setConnectionElement(DOMExecutionContext execContext, @Nullable ConnectionElement newConnection) {
        // Setting the same connection again changes nothing and sends no change notice.
        if (Util.equals(connection, newConnection)) return false;

        connection = newConnection;
        nodeChanged(execContext);
        return true;
    }

    /**
     * This class is the abstract controller for {@link AbstractConnectionTaskElement}.
     *
     * @param <T> The actual connection task element.
     */
    public abstract static class AbstractConnectionTaskElementEditController<T extends AbstractConnectionTaskElement> extends AbstractTaskElement.AbstractTaskElementEditController<T> {

        /** The Constant CONNECTION. */
        public static final String CONNECTION = "connection";

        /**
         * Instantiates a new abstract connection task element edit controller.
         *
         * @param node the node
         */
        protected AbstractConnectionTaskElementEditController(T node) {
            super(node);
            registerEditControllerOperation(CONNECTION, new ConnectionEditOperation());
        }
    }

    /**
     * Handler class for the 'connection'.
     */
    private static class ConnectionEditOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractConnectionTaskElement, ConnectionElement<?>> {
        @Override
        protected List<String> setValue(DOMUIContext domContext, AbstractConnectionTaskElement node, ConnectionElement<?> value) {
            // Only a real change reports the CONNECTION key, so an unchanged value refreshes
            // nothing.
            boolean modified = node.setConnectionElement(domContext, value);
            return modified ? Collections.singletonList(AbstractConnectionTaskElementEditController.CONNECTION) : Collections.<String>emptyList();
        }

        @Override
        protected ConnectionElement<?> getValue(DOMUIContext domContext, AbstractConnectionTaskElement node) {
            return node.getConnectionElement();
        }
    }
}
