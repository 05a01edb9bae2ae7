/*
 * Configures a pipeline transformer that writes incoming rows into a table node chosen by
 * reference. The node holds three pieces of state: the table reference, a clear-table flag, and a
 * column handler that tracks which columns are written. A node is built either fresh in the IDE or
 * from an imported property map, and fillInAdditionalProperties writes the same keys back so both
 * paths share one format. Editor changes go through the registered property-change operations,
 * which call the node's setters or its column handler. At run time createDataRowTransformer passes
 * the selected column names and the node itself to a FillScriptTableTransformer, while the kill,
 * key-change and change callbacks keep the table reference current.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.FillTableTransformerConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * Transformer node to fill data from the pipeline in a specified table
 */
public class FillTableTransformerNode extends AbstractTransformerNode
{
    /**
     * Key under which the table reference is stored, restored and edited; TableReferenceOperation
     * answers to it as well.
     */
    public static final String PROPERTY_FILL_TABLE_TRANSFORMER_TABLE_REF = "transformerFillTableTableReference";

    /**
     * Key for the clear-table flag, shared by fillInAdditionalProperties, initFromProperties and
     * ClearTableOperation.
     */
    public static final String PROPERTY_FILL_TABLE_TRANSFORMER_CLEAR_TABLE = "transformerFillTableClearTable";

    /**
     * The three column keys are handed to the column handler in both constructors, so persisted
     * and edited column settings live under these names.
     */
    public static final String PROPERTY_FILL_TABLE_TRANSFORMER_ALL_COLUMNS = "transformerFillTableAllColumnsTable";

    public static final String PROPERTY_FILL_TABLE_TRANSFORMER_COLUMN_NAMES = "transformerFillTableColumnNames";

    public static final String PROPERTY_FILL_TABLE_TRANSFORMER_COLUMN_NAME_LIST = "transformerFillTableColumnNameList";

    /**
     * Owned by this node and final; when it points to no table, doValidate reports an error and
     * stops.
     */
    private final NodeReference<IDETableNode> tableReference = new NodeReference<IDETableNode>(this);

    /**
     * New nodes start with FALSE; an imported node takes whatever Bool the property map holds
     * under the clear-table key.
     */
    private Bool clearTable = Bool.FALSE;

    /**
     * Not final because the import constructor creates it in initFromProperties, after the
     * superclass constructor has run.
     */
    private TransformerNodeColumnHandler columnHandler;


    /**
     * Builds a new node whose output layout is fixed to equal its input layout, with a column
     * handler bound to the three column keys.
     */
    public FillTableTransformerNode(IDEContext context, NewNodeConfigurationContainer container)
    {
        super(context, container, AbstractPipelineEntryNode.OutputType.FIXED_EQUALS_INPUT);
        columnHandler = new TransformerNodeColumnHandler(this, PROPERTY_FILL_TABLE_TRANSFORMER_ALL_COLUMNS,
                PROPERTY_FILL_TABLE_TRANSFORMER_COLUMN_NAMES, PROPERTY_FILL_TABLE_TRANSFORMER_COLUMN_NAME_LIST);
    }

    public FillTableTransformerNode(ImportHandler importHandler, Map<String, Data> propertyMap)
    {
        super(importHandler, propertyMap);
        // Restores the reference, the flag and the column handler from the same keys that
        // fillInAdditionalProperties writes.
        initFromProperties(importHandler, propertyMap);
    }

    /**
     * Runs the parent's registration first, then registers the tabs shown for this node type and
     * the five change operations the editor uses to read and write its properties.
     */
    public static void initEditControllerProperties()
    {
        AbstractTransformerNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_FILL_TABLE_TRANSFORMER_NODE,
                FillTableTransformerConfigurationTab.TAB_META_INFO, InputEqualsOutputTab.TAB_META_INFO,
                PipelineDebugTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(new TableReferenceOperation(),
                new ClearTableOperation(), new AllColumnsOperation(), new ColumnNamesOperation(),
                new ColumnNameListOperation());
    }

    public DashboardDataKey createTableNodeKey()
    {
        // Builds the dashboard key of the referenced table, so callers can find the table without
        // resolving the node.
        return tableReference.createDashboardDataKey();
    }

    /**
     * May return null when no table is chosen or the reference cannot be resolved, which is the
     * case doValidate checks.
     */
    public IDETableNode getTableNode(NodeResolver nodeResolver)
    {
        return tableReference.getNode(nodeResolver);
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_FILL_TABLE_TRANSFORMER_NODE;
    }

    @Override
    public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader)
            throws ScriptExecutionException
    {
        // Puts the node name into the logger's debug details before the transformer is built, so
        // log output can be traced to this node.
        processLogger.setDebugDetails(TextBlock.safeValueOf("TableNode: " + getNodeName().stringValue()));
        // Passes the node itself so the transformer can reach the table reference and the
        // clear-table flag at run time.
        return new FillScriptTableTransformer(processLogger, columnHandler.getColumnNames(), this);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext)
    {
        super.nodeKilled(context, killContext);
        // Only a deletion of the referenced table matters here; the reference is then set to null
        // through a property-change action, so the change becomes part of the current undoable
        // action.
        if (tableReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_FILL_TABLE_TRANSFORMER_TABLE_REF,
                    null);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext)
    {
        super.nodeKeyChanged(context, keyChangeContext);
        // When the referenced table gets a new key, a NodeKeyUpdateAction rewrites the stored key;
        // it runs now and is undone after the current action.
        if (tableReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new NodeKeyUpdateAction(this, PROPERTY_FILL_TABLE_TRANSFORMER_TABLE_REF, keyChangeContext));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event)
    {
        super.nodeChanged(context, changedNode, event);

        // A change in the referenced table, such as its columns, can make the last validation
        // result stale, so this node is queued for validation again.
        if (tableReference.pointsToNode(changedNode)) {
            context.getNodeManager().scheduleValidation(this);
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        // Adds table nodes to the classes the parent already accepts, which lets this node
        // reference a table.
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDETableNode.class);
    }

    @Override
    protected void doUpdateConfig(IDEContext context)
    {
        columnHandler.doUpdateConfig(context);
    }

    @Override
    protected void reinitializeTransformer(IDEContext context, ImportHandler importHandler,
                                           Map<String, Data> propertyMap)
    {
        // Only the column settings are reinitialized here; the table reference and the flag are
        // left as they are.
        columnHandler.doReinitialize(context, propertyMap);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap)
    {
        // Parent properties are written first, then the reference, the flag and the column
        // settings, under the same keys initFromProperties reads.
        super.fillInAdditionalProperties(propertyMap);

        tableReference.fillPropertiesMap(PROPERTY_FILL_TABLE_TRANSFORMER_TABLE_REF, propertyMap);

        propertyMap.put(PROPERTY_FILL_TABLE_TRANSFORMER_CLEAR_TABLE, clearTable);

        columnHandler.fillInAdditionalProperties(propertyMap);
    }

    /**
     * Runs three checks in order, and the first two stop at their first error: a table must be
     * chosen, at least one input column name must exist in the table, and unless all columns are
     * selected the column selection must not be empty. Example: input columns A and B with table
     * columns B and C passes the second check because of B, while input A alone against B and C
     * fails.
     */
    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager accessManager)
    {
        super.doValidate(validationResult, accessManager);

        IDETableNode tableNode = tableReference.getNode(accessManager.getNodeResolver());

        if (tableNode == null) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Tabelle!"));
            return;
        }

        ColumnMetaData allTableColumns = tableNode.getColumnMetaData();
        List<ColumnConfiguration> inputColumns = getInputMetaData().toColumnList();
        // Starts as true, so an empty input column list counts as all columns missing and fails
        // the check.
        boolean allColumnsAreMissing = true;
        for (ColumnConfiguration inputColumn : inputColumns) {
            if (allTableColumns.containsColumn(inputColumn.getColumnName())) {
                allColumnsAreMissing = false;
                break;
            }
        }

        if (allColumnsAreMissing) {
            validationResult.error(UIText.DE("Die Zieltabelle enthält kein Name des Eingabeformats!"));
            return;
        }

        // Test if at least one column is selected
        if (columnHandler.isAllColumns().isFalse() && columnHandler.getColumnNames().isEmpty()) {
            validationResult.error(UIText.DE("Bitte geben Sie mindestens eine Spalte an!"));
        }
    }

    /**
     * Lets the nested change operations reach the column handler.
     */
    protected TransformerNodeColumnHandler getColumnHandler()
    {
        return columnHandler;
    }

    /**
     * Read by ClearTableOperation when the editor asks for the current value.
     */
    protected Bool getClearTable()
    {
        return clearTable;
    }

    /**
     * The reference is restored by its stored identifier, and the flag is taken from the map
     * without conversion.
     */
    private void initFromProperties(ImportHandler importHandler, Map<String, Data> properties)
    {
        tableReference.initByUUID(importHandler, properties, PROPERTY_FILL_TABLE_TRANSFORMER_TABLE_REF, this);
        clearTable = (Bool) properties.get(PROPERTY_FILL_TABLE_TRANSFORMER_CLEAR_TABLE);

        // The column handler is created only here on the import path, then filled from the same
        // map.
        columnHandler = new TransformerNodeColumnHandler(this, PROPERTY_FILL_TABLE_TRANSFORMER_ALL_COLUMNS,
                PROPERTY_FILL_TABLE_TRANSFORMER_COLUMN_NAMES, PROPERTY_FILL_TABLE_TRANSFORMER_COLUMN_NAME_LIST);
        columnHandler.initByPropertyMap(properties);
    }

    /**
     * Compares boolean values, not object identity, and returns whether anything changed, so the
     * change operation can tell a real edit from a repeat. Example: current FALSE, new TRUE gives
     * true and stores TRUE; new FALSE gives false and leaves the field untouched.
     */
    private boolean setClearTable(Bool newValue)
    {
        boolean changed = newValue.booleanValue() != clearTable.booleanValue();
        if (changed) {
            clearTable = newValue;
        }
        return changed;
    }

    /**
     * Gives the generic reference operation access to this node's table reference under the table
     * key.
     */
    private static class TableReferenceOperation extends
            AbstractNodeReferencePropertyChangeOperation<FillTableTransformerNode, IDETableNode>
    {
        TableReferenceOperation()
        {
            super(PROPERTY_FILL_TABLE_TRANSFORMER_TABLE_REF);
        }

        @Override
        public NodeReference<IDETableNode> getNodeReference(NodeResolver nodeResolver,
                                                            FillTableTransformerNode node)
        {
            return node.tableReference;
        }
    }

    /**
     * Reads and writes the clear-table flag through the node's private setter, so unchanged values
     * report no change.
     */
    private static class ClearTableOperation extends AbstractPropertyChangeOperation<FillTableTransformerNode, Bool>
    {
        @Override
        protected boolean doSetValue(IDEContext context, FillTableTransformerNode node, Bool oldValue, Bool newValue)
        {
            return node.setClearTable(newValue);
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_FILL_TABLE_TRANSFORMER_CLEAR_TABLE;
        }

        @Override
        public Bool getValue(IDEContext context, FillTableTransformerNode node)
        {
            return node.getClearTable();
        }
    }

    /**
     * Reads and writes the all-columns flag through the column handler, which decides whether the
     * value changed.
     */
    private static class AllColumnsOperation extends AbstractPropertyChangeOperation<FillTableTransformerNode, Bool>
    {
        @Override
        public String getPropertyName()
        {
            return PROPERTY_FILL_TABLE_TRANSFORMER_ALL_COLUMNS;
        }

        @Override
        protected boolean doSetValue(IDEContext context, FillTableTransformerNode node, Bool oldValue, Bool newValue)
        {
            return node.getColumnHandler().setAllColumns(context, newValue);
        }

        @Override
        public Bool getValue(IDEContext context, FillTableTransformerNode node)
        {
            return node.getColumnHandler().isAllColumns();
        }
    }

    /**
     * Edits the set of selected column names through the column handler.
     */
    private static class ColumnNamesOperation extends AbstractPropertyChangeOperation<FillTableTransformerNode, Set<Name>>
    {
        @Override
        public String getPropertyName()
        {
            return PROPERTY_FILL_TABLE_TRANSFORMER_COLUMN_NAMES;
        }

        @Override
        protected boolean doSetValue(IDEContext context, FillTableTransformerNode node, Set<Name> oldValue,
                                     Set<Name> newValue)
        {
            // Equal sets report no change, so an edit that picks the same names does not count as
            // a change.
            if (oldValue.equals(newValue)) {
                return false;
            }

            node.getColumnHandler().setColumnNames(context, newValue);
            return true;
        }

        @Override
        public Set<Name> getValue(IDEContext context, FillTableTransformerNode node)
        {
            return node.getColumnHandler().getColumnNames();
        }
    }

    /**
     * Reads and writes the wrapped column list through the column handler, using the list handling
     * of the base operation.
     */
    private static class ColumnNameListOperation extends
            AbstractListPropertyChangeOperation<FillTableTransformerNode, TransformerNodeColumnHandler.ColumnWrapper>
    {
        @Override
        protected List<TransformerNodeColumnHandler.ColumnWrapper> getList(IDEContext context,
                                                                           FillTableTransformerNode node)
        {
            return node.getColumnHandler().getColumnWrapperList();
        }

        @Override
        protected void setList(IDEContext context, FillTableTransformerNode node,
                               List<TransformerNodeColumnHandler.ColumnWrapper> list)
        {
            node.getColumnHandler().setColumnWrapperList(context, list);
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_FILL_TABLE_TRANSFORMER_COLUMN_NAME_LIST;
        }
    }

}
