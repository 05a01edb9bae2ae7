/*
 * A connection transformer whose connection is a JDBC connection, with an added batch size that is
 * stored in XML as "batchSize". In the tree it shows its connection in brackets when the script
 * displays connections. Validation also rejects a connection marked read-only.
 * DefaultJDBCPipelineTransformerElementEditorController adds the batch size to the inherited
 * connection operation and exchanges it as a FormattedNumber.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

abstract class AbstractJDBCPipelineTransformerElement extends AbstractConnectionTransformerElement {
    /**
     * New elements start at 10000. The XML constructor overwrites this with the stored value.
     */
    private int batchSize = 10000;

    public AbstractJDBCPipelineTransformerElement() {
        super();
    }

    public AbstractJDBCPipelineTransformerElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        super(importExportHandler, xmlElement);
        loadBatchSize(xmlElement);
    }

    public AbstractJDBCConnectionElement getJDBCConnectionElement() {
        // The cast throws ClassCastException if the selected connection is not an
        // AbstractJDBCConnectionElement.
        return (AbstractJDBCConnectionElement)super.getConnectionElement();
    }

    @Override
    public Object getDataItem(DOMUIContext domuiContext, int columnIndex) {
        // Only the first column changes, and only when a script is present and set to display
        // connections. An example label is "name [connection]", or "name [nicht gesetzt]" when no
        // connection is set.
        if (columnIndex == 0
                && getScript() != null && getScript().isDisplayConnections(domuiContext)) {
            AbstractJDBCConnectionElement jdbcConnectionElement = getJDBCConnectionElement();
            return super.toString() + " [" +
                    ((jdbcConnectionElement == null)
                ? DisplayDataFormatContextManager.toDisplayString(UIText.DE("nicht gesetzt"))
                : jdbcConnectionElement.toString())
                + "]";
        }
        return super.getDataItem(domuiContext, columnIndex);
    }

    @Override
    public void validateNode(List<Data> list) {
        super.validateNode(list);
        ConnectionElement connectionElement = getConnectionElement();
        if (connectionElement != null) {
            // The value is read through the connection's edit controller with a null UI context
            // and then unboxed, so that controller must return a non-null Boolean for "readOnly".
            Boolean readOnly = (Boolean) connectionElement.getEditController().getValue(null, "readOnly");

            // the connection must allow write operations
            if (readOnly) {
                list.add(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
            }
        }
    }

    protected void setBatchSize(DOMUIContext domuiContext, FormattedNumber batchSize) {
        // A non-null value that differs from the current one is stored. Null stands for 0. For
        // example, null when the size is 10000 sets 0 and fires nodeChanged, while null when the
        // size is already 0 does nothing.
        if (batchSize != null && !Util.equals(this.batchSize, batchSize.intValue())) {
            this.batchSize = batchSize.intValue();
            nodeChanged(domuiContext);
        } else if (batchSize == null && this.batchSize != 0) {
            this.batchSize = 0;
            nodeChanged(domuiContext);
        }
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
        super.doFillXMLElement(xmlElement);
        // The attribute is always written, even when the value is 0, so a reload never falls back
        // to the 10000 default.
        xmlElement.setAttribute("batchSize", XMLUtil.toString(this.batchSize));
    }

    int getBatchSize() {
        return batchSize;
    }

    private void loadBatchSize(LNElement xmlElement) {
        // Replaces the constructor default with the stored value.
        this.batchSize = XMLUtil.getInteger(xmlElement, "batchSize");
    }

    public static class DefaultJDBCPipelineTransformerElementEditorController
            <T extends AbstractJDBCPipelineTransformerElement>
                extends AbstractConnectionTransformerElementEditController<T> {
        public static final String BATCH_SIZE = "batchSize";

        public DefaultJDBCPipelineTransformerElementEditorController(T nodeToEdit) {
            super(nodeToEdit);
            // Registers the batch size next to the connection operation that the parent controller
            // already registered.
            registerEditControllerOperation(BATCH_SIZE, new BatchSizeOperation());
        }
    }

    private static class BatchSizeOperation
                                    extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractJDBCPipelineTransformerElement, FormattedNumber> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, AbstractJDBCPipelineTransformerElement nodeToEdit, FormattedNumber value) {
            nodeToEdit.setBatchSize(domuiContext, value);
            // The key is always returned, even when setBatchSize changed nothing, unlike the
            // connection operation.
            return Collections.singletonList(DefaultJDBCPipelineTransformerElementEditorController.BATCH_SIZE);
        }

        @Override
        protected FormattedNumber getValue(DOMUIContext domuiContext, AbstractJDBCPipelineTransformerElement nodeToEdit) {
            // Wraps the current int in a new FormattedNumber on every read.
            return new FormattedNumber(nodeToEdit.getBatchSize(), 0, true);
        }
    }
}
