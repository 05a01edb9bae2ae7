/*
 * Extends debug-flag nodes with debug data in table form: metadata that describes the rows, a
 * default row list, and a read-only property. That property's value is fetched from the process
 * manager's current debug data for the node. Registering this interface also registers the
 * inherited debug-flag operation first.
 */
package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.report.SimpleTableReport;

import java.util.List;

import ln.base_data.collection.ReadableRow;

public interface DebugTableDataCarryingIDENode extends DebugDataCarryingIDENode {

    static String TRANSIENT_PROPERTY_DEBUG_DATA = "debugData";

    static void registerPropertyChangeOperations() {
        DebugDataCarryingIDENode.registerPropertyChangeOperations();

        IDENodeEditController.ensurePropertyChangeOperation(
                new DebugDataReadOperation());
    }

    DataRowMetaData getDebugMetaData(NodeResolver nodeResolver);

    List<ReadableRow> getDefaultData(NodeResolver nodeResolver);

    /**
     * The report is computed on every read and never stored on the node. The property is
     * read-only, and it is marked as not relevant for validation.
     */
    class DebugDataReadOperation  extends AbstractPropertyChangeOperation<DebugTableDataCarryingIDENode, SimpleTableReport> {

        @Override
        public String getPropertyName() {
            return TRANSIENT_PROPERTY_DEBUG_DATA;
        }

        @Override
        public SimpleTableReport getValue(IDEContext context, DebugTableDataCarryingIDENode node) {
            return context.getProcessManager().getCurrentDebugData().getDataForNode(context, node);
        }

        @Override
        protected boolean doSetValue(IDEContext context, DebugTableDataCarryingIDENode node, SimpleTableReport oldValue, SimpleTableReport newValue) {
            // can not be called due to isReadOnlyProperty()
            return false;
        }

        @Override
        public boolean isReadOnlyProperty() {
            return true;
        }

        @Override
        public boolean isValidationRelevantProperty() {
            return false;
        }
    }

}
