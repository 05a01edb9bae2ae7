package com.calnolio.common.ide.nodes.pipeline.variable;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.nodes.pipeline.util.ScriptTableUtil;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.other.AnyData;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

/**
 * Writes the values of the input rows into the referenced variables: the input column mapped to
 * ElementID names the variable by its UUID, the one mapped to Value holds the new value. Rows for
 * variables that are not referenced by the node leave the variables untouched. Every row is passed
 * on as ElementID and Value.
 */
class VariableDataRowTransformer extends IDEDataRowTransformer {

    private final InsertVariableTransformerNode node;
    private IDEExecutionContext executionContext;
    private String elementIdColumn;
    private String valueColumn;

    VariableDataRowTransformer(InsertVariableTransformerNode node, ProcessLogger logger) {
        super(logger);
        this.node = node;
    }

    /**
     * Fails early when no variable is set or an output column has no input column.
     */
    @Override
    public void init(IDEExecutionContext executionContext, DataRowMetaData inputMetaData, DataRowMetaData expectedOutputMetaData)
            throws ScriptExecutionException {
        if (node.getNodeConfiguration().getNodeReferenceList().isEmpty()) {
            throw new ScriptExecutionException(UIText.DE("Es ist keine Variable festgelegt!"));
        }
        for (SimpleOutputToInputMapping mapping : node.getMappings()) {
            if (!mapping.isSetInputColumn()) {
                throw new ScriptExecutionException(UIText.DE("Bitte weisen Sie jeder Ausgabespalte eine Eingabespalte zu!"));
            }
            // Other output columns are ignored; a column without a mapping stays null here.
            if (VariableNodeConfiguration.elementIdName.equals(mapping.getOutputColumn())) {
                elementIdColumn = mapping.getInputColumn().stringValue();
            } else if (VariableNodeConfiguration.valueName.equals(mapping.getOutputColumn())) {
                valueColumn = mapping.getInputColumn().stringValue();
            }
        }
        this.executionContext = executionContext;
    }

    @Override
    public void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException {
        // A NIL ID matches no reference, so the row changes no variable but is still passed on.
        UUID elementId = (UUID) UUID.TYPE.convert(inputRow.getData(elementIdColumn));
        Data value = inputRow.getData(valueColumn);
        // The provider of the variable nodes wraps every value as AnyData; the variable takes the
        // wrapped value.
        if (value instanceof AnyData) {
            value = ((AnyData) value).getData();
        }

        NodeReferenceComplexProperty<AbstractIDENode> property = findReference(elementId);
        if (property != null) {
            NodeResolver nodeResolver = executionContext.getExternalAccessManager().getNodeResolver();
            AbstractIDENode variableNode = property.getNode(nodeResolver);
            // Variables of any other kind are left unchanged, but the row is still passed on.
            if (variableNode instanceof IDEFieldNode) {
                // Converted by the field's type, as the field transformer does.
                executionContext.getDataProvider().setValue(property.createDashboardDataKey(),
                        ((IDEFieldNode) variableNode).getUserDefinedDataType(nodeResolver).accept(value));
            } else if (variableNode instanceof IDETableNode) {
                // For a table the value is text holding the encoded rows, decoded by toTable.
                executionContext.getDataProvider().setTable(property.createDashboardDataKey(), (ListBasedTable) toTable(value));
            }
        }

        outputRow.set(VariableNodeConfiguration.elementIdName.stringValue(), elementId);
        // Wrapped again as AnyData, the same form the variable provider gives.
        outputRow.set(VariableNodeConfiguration.valueName.stringValue(), AnyData.valueOf(value));
        outputRow.write();
    }

    @Override
    public void flush(OutputDataRow outputRow) throws ScriptExecutionException {
        // nothing is buffered
    }

    @Override
    public void cleanup(@Nullable Throwable e) throws Exception {
        // Drops the reference to the context once the run is over.
        executionContext = null;
    }

    /**
     * The reference of the node's variable list whose node has the given UUID, or null.
     */
    @Nullable
    private NodeReferenceComplexProperty<AbstractIDENode> findReference(UUID elementId) {
        if (elementId.isNIL()) {
            return null;
        }
        for (NodeReferenceComplexProperty<AbstractIDENode> property : node.getNodeConfiguration().getNodeReferenceList()) {
            // Matched on the node UUID of the variable's data key; the first match wins.
            if (elementId.equals(property.createDashboardDataKey().getNodeUUID())) {
                return property;
            }
        }
        return null;
    }

    /**
     * Reads a table value in the form the variable provider writes it: the encoded list of its
     * rows, each a map from column name to value.
     */
    @SuppressWarnings("unchecked")
    private static ScriptTable toTable(Data value) throws ScriptExecutionException {
        ScriptTable table = new ScriptTable();
        // Null or NIL gives an empty table without metadata.
        if (value == null || value.isNIL()) {
            return table;
        }
        ReadableDataList<ReadableDataMap<Name, Data>> rows;
        try {
            // A decode failure, or a decoded value that is not a list, becomes an error naming the
            // value as no table.
            rows = (ReadableDataList<ReadableDataMap<Name, Data>>) DataUtils.decodeData(DataUtil.toJavaString(value));
        } catch (RuntimeException e) {
            throw new ScriptExecutionException(UIText.DE("Der Wert ist keine Tabelle!"), e);
        }
        for (ReadableDataMap<Name, Data> row : rows) {
            // The columns are taken from the first row; an empty list gives an empty table.
            if (table.isEmpty()) {
                table.setMetaData(ScriptTableUtil.createDataRowMetaData(row));
            }
            // Fully qualified, because a different ScriptTableUtil is imported.
            table.add(com.calnolio.lisa.datawrapper.data.ScriptTableUtil.convertToInputDataRow(row));
        }
        return table;
    }
}
