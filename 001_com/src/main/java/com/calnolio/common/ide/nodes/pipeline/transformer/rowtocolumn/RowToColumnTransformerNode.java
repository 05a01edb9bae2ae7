/*
 * Turns key/value rows into columns inside an IDE pipeline node. The node keeps two base columns
 * (key container at index 0, value container at index 1), a list of target columns each bound to
 * one key value, a flag for leaving the base columns out of the output, and an error-handling
 * mode. The UI edits them only through the four property change operations registered in
 * initEditControllerProperties; each setter updates node state and then pushes a rebuilt output
 * meta data through an undoable PropertyChangeAction. State is written by
 * fillInAdditionalProperties and read back by restoreState, and the runtime work goes to a
 * RowToColumnDataRowTransformer built from this node.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.rowtocolumn;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.rowtocolumn.RowToColumnTransformerNodeTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * Transformer node which converts data in a row format into a column
 * format. The base columns hold the key and value columns; each target
 * column belongs to one key value.
 */
public class RowToColumnTransformerNode extends AbstractTransformerNode {

    /**
     * These keys serve as the persistence map keys read by restoreState, as the names the
     * registered operations answer to, and as the property change event names, so stored maps
     * written under an old key would no longer be found.
     */
    public static final String PROPERTY_DELETE_BASE_COLUMNS_FROM_OUTPUT = "rowToColumnDeleteBaseColumnsFromOutput";
    public static final String PROPERTY_ERROR_HANDLING = "rowToColumnErrorHandling";
    public static final String PROPERTY_BASE_COLUMN_LIST = "rowToColumnBaseColumnList";
    public static final String PROPERTY_TARGET_COLUMN_LIST = "rowToColumnTargetColumnList";

    /**
     * When not false, buildOutputMetaData leaves the chosen key and value columns out of the
     * output.
     */
    private Bool deleteBaseColumns;
    private ErrorHandling errorHandling;
    /**
     * Order matters: getKeyColumnContainer reads index 0 and getValueColumnContainer reads index
     * 1. The constructor adds them in that order, and restoreState appends them in persisted
     * order.
     */
    private final List<RowToColumnBaseColumnContainer> baseColumns = new ArrayList<>();
    /**
     * Final and changed in place, because the same list object is handed out by getTargetColumns
     * to the list operation and the transformer.
     */
    private final List<RowToColumnTargetColumnContainer> targetColumns = new ArrayList<>();

    /**
     * A new node drops the base columns from the output, raises errors, and starts with empty
     * target columns and exactly the two base containers.
     */
    public RowToColumnTransformerNode(IDEContext ideContext, NewNodeConfigurationContainer config) {
        super(ideContext, config, AbstractPipelineEntryNode.OutputType.FIXED);
        deleteBaseColumns = Bool.TRUE;
        errorHandling = ErrorHandling.RAISE_ERROR;
        baseColumns.add(new RowToColumnBaseColumnContainer(RowToColumnBaseColumnContainer.Key.KEY_COLUMN));
        baseColumns.add(new RowToColumnBaseColumnContainer(RowToColumnBaseColumnContainer.Key.VALUE_COLUMN));
    }

    /**
     * The list field initializers have already run, so restoreState appends into empty lists here.
     */
    public RowToColumnTransformerNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        restoreState(importHandler, properties);
    }

    /**
     * Registers the tabs and property change operations of this node in the
     * IDENodeEditController.
     **/
    public static void initEditControllerProperties() {
        // Registers the inherited transformer properties first, then this node's tabs and
        // operations under its meta info ID.
        AbstractTransformerNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE,
                RowToColumnTransformerNodeTab.TAB_META_INFO,
                InputFixedOutputTab.TAB_META_INFO,
                PipelineDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
        // Each operation binds one PROPERTY_* name to a getter and setter on this node.
        IDENodeEditController.registerPropertyChangeOperation(
                new DeleteBaseColumnsOperation(),
                new ErrorHandlingOperation(),
                new BaseColumnListOperation(),
                new TargetColumnListOperation());
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ROW_TO_COLUMN_TRANSFORMER_NODE;
    }

    @Override
    public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
        // A fresh transformer is created for each call and reads its settings from this node.
        return new RowToColumnDataRowTransformer(this, processLogger);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
        super.nodeKilled(context, nodeKillContext);
        // Lets every target column react to the removed node; the row changes are gathered into
        // one action that runs only when it is not empty.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_TARGET_COLUMN_LIST, targetColumns, row -> row.nodeKilled(nodeKillContext)).executeIfNotEmpty(context);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
        super.nodeKeyChanged(context, nodeKeyChangeContext);
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_TARGET_COLUMN_LIST, targetColumns, row -> row.nodeKeyChanged(nodeKeyChangeContext)).executeIfNotEmpty(context);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
        super.nodeChanged(context, node, event);
        for (RowToColumnTargetColumnContainer row: targetColumns) {
            // Each row that reports a real modifier gets its own undoable row change, queued to
            // run right after the current action.
            ComplexProperty.ObjectModifier modifier = row.nodeChanged(node, event);
            if (!modifier.isNoOp()) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new ChangeComplexListRowAction<>(this, PROPERTY_TARGET_COLUMN_LIST, row, modifier));
            }
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(super.getSupportedNodeClasses(), UserDefinedDataIDENode.class);
    }

    @Override
    protected void doUpdateConfig(IDEContext context) {
        // Reconciles the configuration with the current input: base columns whose names vanished
        // are reset to NIL, and target key values follow the key column's data type.
        ColumnMetaData inMetaData = getInputMetaData();

        // reset base columns that are missing in the input data flow
        for (RowToColumnBaseColumnContainer c : baseColumns) {
            if (!inMetaData.containsColumn(c.getColumnName())) {
                c.setColumnName(Name.NIL);
            }
        }

        // Keyspalte vorhanden ?
        boolean targetListChanged = false;
        Name keyColumn = getKeyColumnContainer().getColumnName();
        if (keyColumn.isNIL()) {
            // Target key values only make sense relative to a key column, so with no key column
            // the list is emptied directly. Example: if the input drops the column chosen as key,
            // this step clears every target column. Unlike BaseColumnListOperation, this is not
            // done through undoable row actions.
            targetColumns.clear();
            firePropertyChangeEvent(context, PROPERTY_TARGET_COLUMN_LIST, null, targetColumns);
        } else {
            UserDefinedDataType keyDataType = inMetaData.getDataTypeBuilder(keyColumn).getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());

            for (RowToColumnTargetColumnContainer c : targetColumns) {
                // The call stands left of || so that updateKeyValue runs on every column even
                // after an earlier one reported a change.
                targetListChanged = c.updateKeyValue(keyDataType) || targetListChanged;
            }
            if (targetListChanged) {
                firePropertyChangeEvent(context, PROPERTY_TARGET_COLUMN_LIST, null, targetColumns);
            }
        }
        // Fired unconditionally, since the loop above may have reset base column names.
        firePropertyChangeEvent(context, PROPERTY_BASE_COLUMN_LIST, null, baseColumns);
    }

    @Override
    protected void reinitializeTransformer(IDEContext ideContext, ImportHandler importHandler, Map<String, Data> properties) {
        // Both lists are cleared first because restoreState appends to them rather than replacing
        // them.
        baseColumns.clear();
        targetColumns.clear();
        restoreState(importHandler, properties);
        // The change events are deferred through LNSwingUtilities.invokeLater instead of being
        // fired inline.
        LNSwingUtilities.invokeLater(() -> {
            firePropertyChangeEvent(ideContext, PROPERTY_BASE_COLUMN_LIST, null, baseColumns);
            firePropertyChangeEvent(ideContext, PROPERTY_TARGET_COLUMN_LIST, null, targetColumns);
        });
    }

    Bool getDeleteBaseColumns() {
        return deleteBaseColumns;
    }

    RowToColumnBaseColumnContainer getKeyColumnContainer() {
        // Assumes at least two base containers; a restored list with fewer would make these
        // getters throw IndexOutOfBoundsException.
        return baseColumns.get(0);
    }

    RowToColumnBaseColumnContainer getValueColumnContainer() {
        return baseColumns.get(1);
    }

    List<RowToColumnTargetColumnContainer> getTargetColumns() {
        return targetColumns;
    }

    ErrorHandling getErrorHandling() {
        return errorHandling;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> props) {
        super.fillInAdditionalProperties(props);

        props.put(PROPERTY_DELETE_BASE_COLUMNS_FROM_OUTPUT, deleteBaseColumns);
        // Stored by enum constant name and read back with ErrorHandling.valueOf, so renaming a
        // constant makes older stored values fail to load.
        props.put(PROPERTY_ERROR_HANDLING, Text.valueOf(errorHandling.name()));
        // Each container is saved as its persistent representation in list order, which keeps the
        // key-before-value order restoreState depends on.
        props.put(PROPERTY_BASE_COLUMN_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(baseColumns).map(RowToColumnBaseColumnContainer::getPersistentRepresentation))));
        props.put(PROPERTY_TARGET_COLUMN_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(targetColumns).map(RowToColumnTargetColumnContainer::getPersistentRepresentation))));
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);

        // Both base columns must be chosen, and they must differ. Example: key and value both set
        // to the same column gives the "unterschiedliche Spalten" error.
        Name keyValue = getKeyColumnContainer().getColumnName();
        if (keyValue.isNIL()) {
            validationResult.error(UIText.textDE("Bitte wählen Sie eine Spalte für die %1!").param("%1", (Data) getKeyColumnContainer().getBaseColumnKey().getDisplayableName()).build());
        }
        Name valueValue = getValueColumnContainer().getColumnName();
        if (valueValue.isNIL()) {
            validationResult.error(UIText.textDE("Bitte wählen Sie eine Spalte für die %1!").param("%1", (Data) getValueColumnContainer().getBaseColumnKey().getDisplayableName()).build());
        }
        // The isNIL guard keeps two unset columns from also producing the "different columns"
        // error on top of the two "missing" errors.
        if (!keyValue.isNIL() && keyValue.equals(getValueColumnContainer().getColumnName())) {
            validationResult.error(UIText.textDE("Bitte wählen Sie unterschiedliche Spalten für die %1 und die %2!")
                    .param("%1", (Data) getKeyColumnContainer().getBaseColumnKey().getDisplayableName())
                    .param("%2", (Data) getValueColumnContainer().getBaseColumnKey().getDisplayableName()).build());
        }

        // Target columns are checked against the output that would remain after the base columns
        // are removed.
        validateTargetColumns(validationResult, externalAccessManager.getNodeResolver());
    }

    /**
     * Restores the state of the node from the given property map.
     */
    @SuppressWarnings({"unchecked"})
    private void restoreState(ImportHandler importHandler, Map<String, Data> props) {
        // Expects all four properties in the map. A missing error-handling entry throws a
        // NullPointerException here, and an unknown constant name makes valueOf throw
        // IllegalArgumentException.
        deleteBaseColumns = (Bool) props.get(PROPERTY_DELETE_BASE_COLUMNS_FROM_OUTPUT);
        errorHandling = ErrorHandling.valueOf(((Text) props.get(PROPERTY_ERROR_HANDLING)).stringValue());

        for (ReadableDataMap ct : ((ReadableDataList<ReadableDataMap>) props.get(PROPERTY_BASE_COLUMN_LIST))) {
            baseColumns.add(new RowToColumnBaseColumnContainer(ct));
        }
        for (ReadableDataMap ct : ((ReadableDataList<ReadableDataMap>) props.get(PROPERTY_TARGET_COLUMN_LIST))) {
            // Each target container is given this node and the import handler when it is rebuilt.
            targetColumns.add(new RowToColumnTargetColumnContainer(this, importHandler, ct));
        }
    }

    /**
     * Builds up the output meta data from the data columns that are provided
     * from the pipeline. Unless deleting the base columns is switched off,
     * the columns that were used as key and value column are left out. The
     * complete target columns are appended.
     * 
     * @param context
     *            the current IDEContext
     * @return the built up output meta data
     */
    private ColumnMetaData buildOutputMetaData(IDEContext context) {
        // The map's insertion order becomes the output column order: input columns first, then
        // target columns. Because LinkedHashMap keeps a key's original position when it is put
        // again, a target column named like an input column takes that input column's slot.
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        // columns by name; a later column replaces an earlier one with the same name
        Map<Name, ColumnConfiguration> usedColumns = new LinkedHashMap<>();

        // add existing columns
        ColumnMetaData inMetaData = getInputMetaData();
        for (int i = 0; i < inMetaData.getColumnCount(); i++) {
            Name pipelineDependentIdentifier = inMetaData.getColumnName(i);
            // Only an explicit false keeps the base columns. Example: input [A, K, V, B] with key
            // K, value V and one complete target X gives [A, B, X]; if the flag is false, the
            // result is [A, K, V, B, X].
            if (!deleteBaseColumns.isFalse() && (pipelineDependentIdentifier.equals(
                    getKeyColumnContainer().getColumnName()) || pipelineDependentIdentifier.equals(getValueColumnContainer().
                            getColumnName()))) {
                // skip base columns when they should be deleted
                continue;
            }
            ColumnConfiguration col = ColumnConfiguration.createBuilder().setOwner(this).
                    setColumnIdentifier(inMetaData.getColumnIdentifier(i)).setColumnName(pipelineDependentIdentifier).
                    setDataTypeBuilder(inMetaData.getDataTypeBuilder(pipelineDependentIdentifier)).setNodeResolver(nodeResolver).build();
            usedColumns.put(pipelineDependentIdentifier, col);
        }

        // add converted columns
        for (RowToColumnTargetColumnContainer tCol : targetColumns) {
            // Incomplete target rows are left out, so half-edited rows never show up in the output
            // format.
            if (tCol.isComplete()) {
                Name pipelineDependentIdentifier = tCol.getColumnName();
                ColumnConfiguration col = ColumnConfiguration.createBuilder().setOwner(this).
                        setColumnIdentifier(tCol.getColumnIdentifier()).setColumnName(pipelineDependentIdentifier).
                        setDataTypeBuilder(tCol.getDataTypeBuilder()).setNodeResolver(nodeResolver).build();
                usedColumns.put(pipelineDependentIdentifier, col);
            }
        }

        // create ColumnMetaData object for final output
        ColumnMetaData outMetaData = new ColumnMetaData();
        for (ColumnConfiguration column : usedColumns.values()) {
            // A second filter by identifier: when two entries share an identifier under different
            // names, the one earlier in map order wins.
            if (!outMetaData.containsColumn(column.getColumnIdentifier())) {
                outMetaData.addDataColumn(column);
            }
        }
        return outMetaData;
    }

    private List<RowToColumnBaseColumnContainer> getBaseColumns() {
        return baseColumns;
    }

    private boolean setDeleteBaseColumns(IDEContext context, Bool baseColumns) {
        // Returns whether the value changed, so an unchanged value triggers no meta data rebuild.
        if (deleteBaseColumns.equals(baseColumns)) {
            return false;
        }
        // The field has to be set before buildOutputMetaData runs, because that method reads it.
        deleteBaseColumns = baseColumns;
        context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this, "outputMetaData", buildOutputMetaData(context)));
        return true;
    }

    private boolean setErrorHandling(ErrorHandling errorHandling) {
        // Error handling does not shape the output columns, so only the field is updated.
        if (this.errorHandling == errorHandling) {
            return false;
        }
        this.errorHandling = errorHandling;
        return true;
    }

    private void validateTargetColumns(ValidationResult validationResult, NodeResolver nodeResolver) {
        // A set, so a key shared by several target columns is reported once. Example: three
        // columns with key "A" produce one error.
        Set<Data> duplicateKeys = new HashSet<>();
        // A deep copy is taken so that removing base columns below does not change the node's real
        // input meta data.
        ColumnMetaData newMetaData = getInputMetaData().createDeepCopy(this, nodeResolver);
        if (deleteBaseColumns.isTrue()) {
            baseColumns.forEach(
                    b -> {
                        if (newMetaData.containsColumn(b.getColumnName())) {
                            // The removal is done by index, looked up by column name.
                            newMetaData.getColumnList().remove(newMetaData.getColumnIndex(b.getColumnName()));
                        }
                    });
        }
        for (int i = 0; i < getTargetColumns().size(); i++) {
            RowToColumnTargetColumnContainer column = getTargetColumns().get(i);
            // A missing key produces only this error, and the other checks for that row are
            // skipped. The message shows a 1-based position, so i = 0 is reported as column 1.
            if (column.getKeyValue().isNIL()) {
                validationResult.error(UIText.textDE("Bitte geben Sie einen Schlüssel für die %1. Spalte an!").param("%1", i + 1).build());
            } else {
                if (column.getColumnIdentifier().isNIL()) {
                    validationResult.error(UITextBlock.textDE("Bitte geben Sie den Bezeichner für die Spalte '%1' an!").param("%1", column.getKeyValue()).build());
                }
                if (column.getColumnName().isNIL()) {
                    validationResult.error(UITextBlock.textDE("Bitte geben Sie den Namen für die Spalte '%1' an!").param("%1", column.getKeyValue()).build());
                }
                // Identifiers and names that clash with a remaining input column are errors here,
                // even though buildOutputMetaData would let the target column replace that input
                // column.
                if (newMetaData.containsColumn(column.getColumnIdentifier())) {
                    validationResult.error(UIText.textDE("Der Bezeichner '%1' ist schon im Ausgabeformat vorhanden. Bitte geben Sie einen anderen Bezeichner an!").param("%1", (Data)column.getColumnIdentifier()).build());
                }
                if (newMetaData.containsColumn(column.getColumnName())) {
                    validationResult.error(UIText.textDE("Der Spaltenname '%1' ist schon im Ausgabeformat vorhanden. Bitte geben Sie einen anderen Namen an!").param("%1", (Data)column.getColumnName()).build());
                }
                // Each row is compared against every other row, so both rows of a duplicated pair
                // add the same key to the set.
                for (RowToColumnTargetColumnContainer t : getTargetColumns()) {
                    if (!column.equals(t) && ((Object) column.getKeyValue()).equals(t.getKeyValue())) {
                        duplicateKeys.add(column.getKeyValue());
                    }
                }
            }
        }
        for (Data keyValue : duplicateKeys) {
            validationResult.error(UIText.textDE("Der Schlüssel '%1' kommt mehrfach in den Zielspalten vor!").
                    param("%1", keyValue).build());
        }
    }

    /**
     * Replacing the base list rebuilds the output and then brings the target columns in line with
     * the new key column, all as undoable actions after the current one.
     */
    private static class BaseColumnListOperation extends AbstractListPropertyChangeOperation<RowToColumnTransformerNode, RowToColumnBaseColumnContainer> {
        @Override
        public String getPropertyName() {
            return PROPERTY_BASE_COLUMN_LIST;
        }

        @Override
        protected List<RowToColumnBaseColumnContainer> getList(IDEContext ideContext, RowToColumnTransformerNode node) {
            return node.getBaseColumns();
        }

        @Override
        protected void setList(IDEContext context, RowToColumnTransformerNode node, List<RowToColumnBaseColumnContainer> newValue) {
            super.setList(context, node, newValue);
            // The output meta data is rebuilt after super.setList, so it reflects the newly stored
            // base columns.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, node, "outputMetaData", node.buildOutputMetaData(context)));

            // update key value on all target columns
            Name keyName = node.getKeyColumnContainer().getColumnName();
            List<RowToColumnTargetColumnContainer> existingTargetColumns = node.getTargetColumns();
            if (!existingTargetColumns.isEmpty()) {
                if (keyName.isNIL()) {
                    // remove all target columns, as long a key name is not set
                    CompoundAction deleteList = new CompoundAction();
                    // Rows are removed from the last index down to 0, so each removal leaves the
                    // indices still to be removed unchanged. Example: with 3 rows the removals run
                    // 2, 1, 0; removing 0 first would shift the others.
                    for (int index = existingTargetColumns.size() - 1; index >= 0; index--) {
                        deleteList.addAction(new RemoveComplexListRowAction<>(node, PROPERTY_TARGET_COLUMN_LIST, index));
                    }
                    context.getActionHandler().executeNowUndoAfterCurrentAction(context, deleteList);
                } else {
                    // set key data type on each target column
                    UserDefinedDataType keyDataType = node.getInputMetaData().getDataTypeBuilder(keyName).
                            getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
                    CompoundAction action = new CompoundAction();
                    for (RowToColumnTargetColumnContainer targetContainer : existingTargetColumns) {
                        action.addAction(
                                new ChangeComplexListRowAction<>(
                                        node, PROPERTY_TARGET_COLUMN_LIST, targetContainer, (context1, targetColumnContainer) -> {
                                            targetColumnContainer.updateKeyValue(keyDataType);
                                            return targetColumnContainer;
                                        }));

                    }
                    context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
                }
            }
            // Fired even when there were no target columns, so listeners always see the list after
            // a base column change.
            node.firePropertyChangeEvent(context, PROPERTY_TARGET_COLUMN_LIST, null, node.getTargetColumns());
        }
    }

    private static class TargetColumnListOperation extends AbstractListPropertyChangeOperation<RowToColumnTransformerNode, RowToColumnTargetColumnContainer> {
        @Override
        public String getPropertyName() {
            return PROPERTY_TARGET_COLUMN_LIST;
        }

        @Override
        protected List<RowToColumnTargetColumnContainer> getList(IDEContext ideContext, RowToColumnTransformerNode node) {
            return node.getTargetColumns();
        }

        @Override
        protected void setList(IDEContext ideContext, RowToColumnTransformerNode node, List<RowToColumnTargetColumnContainer> newValue) {
            super.setList(ideContext, node, newValue);
            // A target list change only affects the output, so only the meta data is rebuilt.
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext, node, "outputMetaData", node.buildOutputMetaData(ideContext)));
        }
    }

    private static class DeleteBaseColumnsOperation extends AbstractPropertyChangeOperation<RowToColumnTransformerNode, Bool> {
        @Override
        public String getPropertyName() {
            return PROPERTY_DELETE_BASE_COLUMNS_FROM_OUTPUT;
        }

        @Override
        public Bool getValue(IDEContext ideContext, RowToColumnTransformerNode node) {
            return node.getDeleteBaseColumns();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, RowToColumnTransformerNode node, Bool oldValue, Bool newValue) {
            // The returned flag reports whether the value actually changed.
            return node.setDeleteBaseColumns(ideContext, newValue);
        }
    }

    private static class ErrorHandlingOperation extends AbstractPropertyChangeOperation<RowToColumnTransformerNode, ErrorHandling> {
        @Override
        public ErrorHandling getValue(IDEContext ideContext, RowToColumnTransformerNode node) {
            return node.getErrorHandling();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, RowToColumnTransformerNode node, ErrorHandling oldValue, ErrorHandling newValue) {
            // The returned flag is false when the new mode equals the current one.
            return node.setErrorHandling(newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_ERROR_HANDLING;
        }
    }
}
