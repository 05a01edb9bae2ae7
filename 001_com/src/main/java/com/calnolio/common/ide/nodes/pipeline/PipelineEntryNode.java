/*
 * Defines the contract for a pipeline step that exposes an output column layout and can be
 * activated, carry debug table data and hold task configuration. Its default methods derive the
 * debug row layout from the output metadata and supply no default rows.
 */
package com.calnolio.common.ide.nodes.pipeline;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.common.ide.nodes.interfaces.DebugTableDataCarryingIDENode;
import com.calnolio.common.ide.nodes.tasks.TaskConfigurationHolder;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableRow;

public interface PipelineEntryNode extends ActivatableIDENode, DebugTableDataCarryingIDENode, TaskConfigurationHolder {

    /**
     * Registers the change operations of the two parent interfaces that define them;
     * AbstractPipelineEntryNode calls this after registering its own operations.
     */
    static void registerPropertyChangeOpertions() {
        ActivatableIDENode.registerPropertyChangeOperation();
        DebugTableDataCarryingIDENode.registerPropertyChangeOperations();
    }

    ColumnMetaData getOutputMetaData();

    void updateOutput(IDEContext context);

    /**
     * PipelineEntryOutputChangeAction calls this while holding the node's lock, after it has saved
     * the node's properties for undo.
     */
    void updateConfigForChangedInput(IDEContext context);

    void reinitialize(IDEContext ideContext, ImportHandler importHandler, Map<String, Data> properties);

    @Override
    default DataRowMetaData getDebugMetaData(NodeResolver nodeResolver) {
        return getOutputMetaData().createDataRowMetaData(nodeResolver);
    }

    @Override
    default List<ReadableRow> getDefaultData(NodeResolver nodeResolver) {
        return Collections.emptyList();
    }

    short getDebugRowCount();

    /**
     * Does nothing by default, so an implementation overrides it only to react to a provider's
     * property changes.
     */
    default void providerPropertyChanged(IDEContext context, String propertyName,
                                         Object oldValue, Object newValue) {

    }

}
