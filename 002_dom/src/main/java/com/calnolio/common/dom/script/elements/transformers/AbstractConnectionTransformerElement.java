/*
 * The base for pipeline transformer elements that work through a selected connection element. It
 * holds one reference. The edit controller sets it through setConnectionElement. When the element
 * is loaded from XML, a reference setter sets it instead, and the import/export handler calls that
 * setter once the referenced node exists. Saving writes the referenced element ID as
 * "connectionElementID". The connection is registered as a dependency, so a change to it marks
 * this node as changed. The reference is dropped when that node is killed. Validation reports an
 * error when no connection is set or when the connection itself is invalid.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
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
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractConnectionTransformerElement extends AbstractPipelineTransformerElement {
    /** holds a reference on the connected connection element */
    private ConnectionElement connectionElement;

    protected AbstractConnectionTransformerElement() {
        super();
    }

    protected AbstractConnectionTransformerElement(PipelineEntryElement.OutputType outputType) {
        super(outputType);
    }

    protected AbstractConnectionTransformerElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        super(importExportHandler, xmlElement);
        // the reference is not set immediately but resolved later by the import/export handler
        resolveConnectionReference(importExportHandler, xmlElement);
    }

    /**
     * Returns the connected connection element
     *
     * @return the connection element or null, if no connection is set
     */
    public ConnectionElement getConnectionElement() {
        return connectionElement;
    }

    @Override
    public void validateNode(List<Data> list) {
        super.validateNode(list);
        // The local variable shadows the field but holds the same value, read through the getter.
        ConnectionElement connectionElement = getConnectionElement();
        if (connectionElement == null) {
            list.add(getConnectionMissingMessage());
        } else {
            // The connection's own errors go into a separate list, so this node reports one
            // generic message instead of repeating each of the connection's errors.
            List<Data> errors = new ArrayList<Data>();
            connectionElement.validateNode(errors);
            if (!errors.isEmpty()) {
                list.add(AbstractConnectionTaskElement.INVALID_CONNECTION_ERROR_MESSAGE);
            }
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext domExecutionContext, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        // Clearing through setConnectionElement also fires nodeChanged, so the node is marked as
        // changed. The next validation then reports the missing connection.
        if (Util.equals(killedNode, connectionElement)) {
            setConnectionElement(domExecutionContext, null);
        }
        super.nodeKilled(domExecutionContext, killedNode, parent);
    }

    @Override
    public void subjectChanged(DOMExecutionContext domExecutionContext, DOMNodeListener.Subject subject) {
        // A change to the selected connection is passed on as a change of this node, before the
        // base class handles the subject.
        if (Util.equals(subject, connectionElement)) {
            nodeChanged(domExecutionContext);
        }
        super.subjectChanged(domExecutionContext, subject);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> dependencies) {
        super.register(dependencies);
        // This registration pairs with subjectChanged above, which reacts to the same subject.
        dependencies.add(connectionElement);
    }

    @NotNull
    protected Data getConnectionMissingMessage() {
        return UIText.DE("Bitte wählen Sie eine Verbindung!");
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
        super.doFillXMLElement(xmlElement);
        // With no connection, the attribute is left out. On reload, getUUIDOrNull then returns
        // null, no setter is registered, and the reference stays null.
        if (connectionElement != null) {
            xmlElement.setAttribute("connectionElementID", XMLUtil.toString(this.connectionElement.getElementID()));
        }
    }

    private void resolveConnectionReference(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        UUID elementID = XMLUtil.getUUIDOrNull(xmlElement, "connectionElementID");
        // If the attribute is absent, the constructor finishes with the field still null.
        if (elementID != null) {
            //the reference setter is used to assign the referenced node
            importExportHandler.addReferenceSetter(elementID, new DOMImportExportHandler.DefaultReferenceSetter() {
                @Override
                public void setReference(DOMNode domNode) {
                    // The field is assigned directly, without nodeChanged, so loading does not
                    // mark the node as changed.
                    connectionElement = (ConnectionElement) domNode;
                }
            });
        }
    }

    boolean setConnectionElement(DOMExecutionContext domExecutionContext, @Nullable ConnectionElement connectionElement) {
        // Util.equals treats two nulls as equal, so setting null again, or the same connection
        // again, returns false and fires no notification. Any real change is stored, followed by
        // nodeChanged, and returns true.
        if (Util.equals(this.connectionElement, connectionElement)) {
            return false;
        }

        this.connectionElement = connectionElement;
        nodeChanged(domExecutionContext);
        return true;
    }

    public static abstract class AbstractConnectionTransformerElementEditController
            <T extends AbstractConnectionTransformerElement> extends TransformerElement.TransformerElementEditController<T> {
        /**
         * The key under which the connection operation is registered and reported back as changed.
         */
        public static final String CONNECTION_ELEMENT = "connectionElement";

        protected AbstractConnectionTransformerElementEditController(T nodeToEdit) {
            super(nodeToEdit);
            registerEditControllerOperation(CONNECTION_ELEMENT, new ConnectionElementOperation());
        }
    }

    private static class ConnectionElementOperation
            <T extends AbstractConnectionTransformerElement>
                                extends AbstractDOMEditController.AbstractEditControllerOperation<T, ConnectionElement> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, T nodeToEdit, ConnectionElement value) {
            // Reports the key only on a real change. For example, choosing the connection that is
            // already selected returns an empty list.
            boolean changed = nodeToEdit.setConnectionElement(domuiContext, value);
            return changed
               ? Collections.singletonList(AbstractConnectionTransformerElementEditController.CONNECTION_ELEMENT)
               : Collections.<String>emptyList();
        }

        @Override
        protected ConnectionElement getValue(DOMUIContext domuiContext, T nodeToEdit) {
            return nodeToEdit.getConnectionElement();
        }
    }
}
