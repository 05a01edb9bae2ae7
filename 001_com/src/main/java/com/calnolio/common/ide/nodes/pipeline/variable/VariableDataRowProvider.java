/*
 * A pipeline data row provider that writes one output row for each variable reference in the
 * shared configuration. init fails if no variable is selected and otherwise stores the execution
 * context, which start then uses to resolve each reference and read its current value. A field
 * value is wrapped as AnyData. A table is converted and encoded into a VarChar. Each row holds the
 * node's UUID and the value. cleanup clears the stored context, so start works only between a
 * successful init and cleanup.
 */
package com.calnolio.common.ide.nodes.pipeline.variable;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.provider.IDEDataRowProvider;
import com.calnolio.common.ide.nodes.pipeline.util.ScriptTableUtil;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.i18n.UIText;
import ln.base_data.other.AnyData;
import ln.base_data.text.VarChar;
import ln.source.api.ScriptExecutionException;

class VariableDataRowProvider extends IDEDataRowProvider {

    /**
     * Set by init, read by start and reset to null by cleanup.
     */
    private IDEExecutionContext executionContext;
    private final VariableNodeConfiguration configuration;

    VariableDataRowProvider(VariableNodeConfiguration configuration, ProcessLogger logger) {
        super(logger);
        this.configuration = configuration;
    }

    @Override
    public void init(IDEExecutionContext executionContext, DataRowMetaData pipelineMetaData) throws ScriptExecutionException {
        try {
            // An empty reference list stops the run before any row is written. At design time
            // validate reports the same condition.
            if(configuration.getNodeReferenceList().isEmpty())
            {
                throw new ScriptExecutionException(UIText.DE("Es ist keine Variable festgelegt!"));
            }
        }
        catch (ScriptExecutionException e) {
            throw toScriptException(e);
        }

        this.executionContext = executionContext;
    }

    @Override
    public void start(OutputDataRow context) throws ScriptExecutionException {

        // The resolver is looked up once and then used for every reference in the loop.
        NodeResolver nodeResolver = executionContext.getExternalAccessManager().getNodeResolver();

        for (NodeReferenceComplexProperty property : configuration.getNodeReferenceList()) {
            AbstractIDENode node = (AbstractIDENode) property.getNode(nodeResolver);
            AnyData value;

            if(node instanceof IDEFieldNode)
            {
                // A field node's value is read by its dashboard data key and wrapped in AnyData.
                value = AnyData.valueOf(executionContext.getDataProvider().getValue(property.createDashboardDataKey()));
            }
            else if (node instanceof IDETableNode)
            {
                // A table node's data is read by the same kind of key, cast to ScriptTable,
                // converted, and encoded into a string, so the Value column always holds text for
                // tables.
                ScriptTable data = (ScriptTable) executionContext.getDataProvider().getTable(property.createDashboardDataKey());
                value = AnyData.valueOf(VarChar.valueOf(ScriptTableUtil.convert(data).encodeObject()));
            }
            else {
                // Any other node kind stops the run, and so does a reference that resolves to
                // null, because instanceof is false for null.
                throw new IllegalStateException("Node not supported.");
            }

            //Each Node gets its UUID for unique identification
            context.set(VariableNodeConfiguration.elementIdName.stringValue(), node.getUUID());
            context.set(VariableNodeConfiguration.valueName.stringValue(), value);

            // The same output row object is filled and written once per reference, so three
            // references give three rows.
            context.write();
        }
    }

    @Override
    public void cleanup(Throwable throwable) throws Exception {
        // The throwable is ignored; cleanup only drops the context reference.
        executionContext = null;
    }

    private static ScriptExecutionException toScriptException(ScriptExecutionException e) {
        return e;
    }
}
