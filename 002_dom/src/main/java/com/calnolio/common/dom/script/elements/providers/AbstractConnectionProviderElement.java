/*
 * Adds to a provider element one reference to a connection element of type T and keeps that
 * reference in step with edits, deletion, validation, display and XML save and load. On save the
 * reference becomes a connectionElementID attribute. On load it is restored through a reference
 * setter registered with the import/export handler, so the field is filled only once the handler
 * resolves that ID. Registering the connection as a listener subject routes its changes to
 * subjectChanged and its deletion to nodeKilled. The nested edit controller exposes the reference
 * to the UI under the key "connectionElement".
 */
package com.calnolio.common.dom.script.elements.providers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractConnectionProviderElement<T extends ConnectionElement> extends ProviderElement {

    /**
     * Stays null until it is set through the editor or until the import handler resolves the saved
     * ID; validateNode reports the null case.
     */
    private T connectionElement;

    protected AbstractConnectionProviderElement() {
    }

    protected AbstractConnectionProviderElement(OutputType outputType) {
        super(outputType);
    }

    protected AbstractConnectionProviderElement(DOMImportExportHandler importExportHandler, LNElement lnElement) {
        super(importExportHandler, lnElement);
        // The reference is not known yet at this point; the setter that readConnectionReference
        // registers fills it in later, when the handler resolves the stored ID.
        readConnectionReference(importExportHandler, lnElement);
    }

    public T getConnectionElement() {
        return connectionElement;
    }

    public void setConnectionElement(DOMExecutionContext context, @Nullable T connectionElement) {
        // The comparison uses Util.equals, so assigning the element already held fires no
        // nodeChanged notification.
        if (!Util.equals(this.connectionElement, connectionElement)) {
            this.connectionElement = connectionElement;
            nodeChanged(context);
        }
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);
        // This subject registration is what lets changes and deletion of the connection reach this
        // node.
        subjects.add(connectionElement);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        super.nodeKilled(context, killedNode, parent);
        if (Util.equals(connectionElement, killedNode)) {
            // Clearing goes through the setter, so deleting the connection also marks this node
            // changed.
            setConnectionElement(context, null);
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
        // A change in the referenced connection can change this node's display and validity, so
        // this node is marked changed before the normal handling runs.
        if (Util.equals(subject, connectionElement)) {
            nodeChanged(context);
        }
        super.subjectChanged(context, subject);
    }

    @Override
    public void validateNode(List<Data> messages) {
        super.validateNode(messages);
        if (connectionElement == null) {
            messages.add(getNoConnectionErrorMessage());
        } else {
            // The connection's own messages are collected in a throwaway list; if there are any,
            // one generic invalid-connection message is added here instead of copying them.
            List<Data> connectionMessages = new ArrayList<>();
            connectionElement.validateNode(connectionMessages);
            if (!connectionMessages.isEmpty()) {
                messages.add(getInvalidConnectionErrorMessage());
            }
        }
    }

    @Override
    public Object getDataItem(DOMUIContext context, int index) {
        // Only column 0 is decorated, and only while the script displays connections; for a
        // connection whose toString is "DB1" the text becomes super.toString() + " [DB1]", and a
        // missing connection shows the localized not-set text in the brackets.
        if (index == 0 && getScript() != null && getScript().isDisplayConnections(context)) {
            return super.toString() + " [" + (connectionElement == null ? DisplayDataFormatContextManager.toDisplayString(UIText.DE("nicht gesetzt")) : connectionElement.toString()) + "]";
        }
        return super.getDataItem(context, index);
    }

    @NotNull
    protected Data getNoConnectionErrorMessage() {
        return UIText.DE("Bitte wählen Sie eine Verbindung!");
    }

    @NotNull
    protected Data getInvalidConnectionErrorMessage() {
        return AbstractConnectionTaskElement.INVALID_CONNECTION_ERROR_MESSAGE;
    }

    @Override
    protected void doFillXMLElement(LNElement lnElement) {
        super.doFillXMLElement(lnElement);
        // The attribute is left out when there is no connection, so loading leaves the field null.
        if (connectionElement != null) {
            lnElement.setAttribute("connectionElementID", XMLUtil.toString(connectionElement.getElementID()));
        }
    }

    private void readConnectionReference(DOMImportExportHandler importExportHandler, final LNElement lnElement) {
        UUID connectionElementID = XMLUtil.getUUIDOrNull(lnElement, "connectionElementID");
        if (connectionElementID != null) {
            importExportHandler.addReferenceSetter(connectionElementID, new DOMImportExportHandler.DefaultReferenceSetter<T>() {
                @Override
                public void setReference(T referencedObject) {
                    // Assigns the field directly rather than through setConnectionElement, so
                    // resolving the reference during load fires no nodeChanged.
                    connectionElement = referencedObject;
                }
            });
        }
    }

    /**
     * The editor controller for these elements, which adds the connection operation to the
     * pipeline-entry operations under CONNECTION_ELEMENT.
     */
    public static class DefaultConnectionProviderElementEditorController<C extends AbstractConnectionProviderElement> extends PipelineEntryElement.PipelineEntryElementEditController<C> {

        public static final String CONNECTION_ELEMENT = "connectionElement";

        public DefaultConnectionProviderElementEditorController(C mediaProvider) {
            super(mediaProvider);

            registerEditControllerOperation(CONNECTION_ELEMENT, new ConnectionElementOperation());
        }
    }

    private static class ConnectionElementOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractConnectionProviderElement, ConnectionElement> {

        @Override
        protected List<String> setValue(DOMUIContext context, AbstractConnectionProviderElement node, ConnectionElement value) {
            node.setConnectionElement(context, value);
            // Returns the one key that changed, so the UI refreshes only the connection field.
            return Collections.singletonList(DefaultConnectionProviderElementEditorController.CONNECTION_ELEMENT);
        }

        @Override
        protected ConnectionElement getValue(DOMUIContext context, AbstractConnectionProviderElement node) {
            return node.getConnectionElement();
        }
    }
}
