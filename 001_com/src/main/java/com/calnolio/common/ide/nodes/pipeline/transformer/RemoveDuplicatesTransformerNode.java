/*
 * Removes duplicate rows from a pipeline by keeping a list of key columns and an "input sorted"
 * flag, saving both in a property map and, at run time, passing them to a
 * RemoveDuplicatesGroupingAlg. The transformer hands every input row to that algorithm and tells
 * it when the input ends. Edits from the configuration tab reach the node through the two nested
 * change operations, which call the setters and report whether anything changed. When the input
 * metadata changes, doUpdateConfig drops key columns that no longer exist, and validation fails
 * while the list is empty.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.RemoveDuplicatesTransformerConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.transformer.RemoveDuplicatesGroupingAlg;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

/**
 * @desc Removes duplicates in the input based on a certain set of columns, using a grouping algorithm.
 */
public class RemoveDuplicatesTransformerNode extends AbstractTransformerNode {
    /**
     * Key used to store and load the key-column list, and the property name sent in its change
     * events.
     */
    public static final String PROPERTY_COLUMN_NAME_LIST = "columnNameList";

    public static final String PROPERTY_INPUT_SORTED = "duplicateInputSorted";

    /**
     * Changed in place and never reassigned, so the list returned by getColumnList reflects later
     * edits.
     */
    private final List<Name> columnList = new ArrayList<>();
    /**
     * Only nodes built without a property map keep this default; loadProperties replaces it with
     * the stored value.
     */
    private Bool inputSorted = Bool.FALSE;

    public RemoveDuplicatesTransformerNode(IDEContext context, NewNodeConfigurationContainer configuration) {
        super(context, configuration, AbstractPipelineEntryNode.OutputType.FIXED_EQUALS_INPUT);
    }

    /**
     * The map must hold a list under PROPERTY_COLUMN_NAME_LIST and a Bool under
     * PROPERTY_INPUT_SORTED, because loadProperties casts and reads both without checks.
     */
    public RemoveDuplicatesTransformerNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        loadProperties(properties);
    }

    /**
     * Links this node ID to its tabs and to the two change operations, so the edit controller can
     * route the column-list and sorted-flag properties to the matching setters.
     */
    public static void initEditControllerProperties() {
        AbstractTransformerNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_REMOVE_DUPLICATES_TRANSFORMER_NODE,
                RemoveDuplicatesTransformerConfigurationTab.TAB_META_INFO,
                InputEqualsOutputTab.TAB_META_INFO,
                PipelineDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(
                new ColumnListChangeOperation(),
                new InputSortedChangeOperation());
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_REMOVE_DUPLICATES_TRANSFORMER_NODE;
    }

    @Override
    protected void reinitializeTransformer(IDEContext ctx, ImportHandler importHandler, Map<String, Data> properties) {
        // loadProperties appends to the list, so clearing it first keeps a reload from duplicating
        // columns.
        columnList.clear();
        loadProperties(properties);
        // The event runs later on the Swing event thread and has a null old value, so listeners
        // receive the whole list as new.
        LNSwingUtilities.invokeLater(() -> firePropertyChangeEvent(ctx, PROPERTY_COLUMN_NAME_LIST, null, columnList));
    }

    @Override
    protected void doUpdateConfig(IDEContext ctx) {
        boolean changed = false;
        ColumnMetaData metadataIn = getInputMetaData();
        // An explicit iterator allows removal during the loop without a
        // ConcurrentModificationException.
        Iterator<Name> iter = columnList.iterator();
        while (iter.hasNext()) {
            if (!metadataIn.containsColumn(iter.next())) {
                iter.remove();
                changed = true;
            }
        }

        if (changed) {
            ctx.getNodeManager().scheduleValidation(this);
            firePropertyChangeEvent(ctx, PROPERTY_COLUMN_NAME_LIST, null, columnList);
        }
    }

    @Override
    public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader res) throws ScriptExecutionException {
        return new IDEDataRowTransformer(processLogger) {
            // Built when createDataRowTransformer runs, from the column list and the sorted flag
            // as they are at that moment.
            final RemoveDuplicatesGroupingAlg groupingAlg = RemoveDuplicatesGroupingAlg.createForNamesList(columnList, inputSorted.booleanValue());

            @Override
            public void init(IDEExecutionContext context, DataRowMetaData dataRowMetaDataIn, DataRowMetaData dataRowMetaDataOut) {
            }

            @Override
            public void transform(InputDataRow dataRowIn, OutputDataRow dataRowOut) throws ScriptExecutionException {
                // This transformer writes nothing itself; any output row goes through groupingAlg.
                groupingAlg.handleValue(dataRowIn, dataRowOut);
            }

            @Override
            public void flush(OutputDataRow dataRowOut) throws ScriptExecutionException {
                // Tells the algorithm that the input has ended; dataRowOut is not passed to it.
                groupingAlg.executionFinished();
            }

            @Override
            public void cleanup(Throwable e) {
            }

        };
    }

    public List<Name> getColumnList() {
        return columnList;
    }

    /**
     * Copies the new entries into the existing list instead of replacing it. Returns true only
     * when the contents differ, so callers schedule validation only on a real change.
     */
    public boolean setColumnList(List<Name> newColumnList) {
        if (!Util.equals(newColumnList, columnList)) {
            columnList.clear();
            columnList.addAll(newColumnList);
            return true;
        }
        return false;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        // Stored as a ReadableDataList under the same key that loadProperties later casts back.
        properties.put(PROPERTY_COLUMN_NAME_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(columnList))));
        properties.put(PROPERTY_INPUT_SORTED, inputSorted);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager ideExternalAccessManager) {
        super.doValidate(result, ideExternalAccessManager);

        // Removing duplicates needs at least one key column, so an empty list is an error.
        if (columnList.isEmpty()) {
            result.error(UIText.DE("Bitte geben Sie mindestens eine Spalte an!"));
        }

    }


    @SuppressWarnings("unchecked")
    private void loadProperties(Map<String, Data> properties) {
        // This local variable hides the field; the cast assumes the stored list holds Names.
        ReadableDataList<Name> columnList = (ReadableDataList<Name>) properties.get(PROPERTY_COLUMN_NAME_LIST);
        columnList.forEach(this.columnList::add);
        inputSorted = (Bool) properties.get(PROPERTY_INPUT_SORTED);
    }

    /**
     * Returns true only when the value differs; the equals call requires the current value to be
     * non-null.
     */
    private boolean setInputSorted(Bool inputSorted) {
        if (!this.inputSorted.equals(inputSorted)) {
            this.inputSorted = inputSorted;
            return true;
        }
        return false;
    }

    private Bool getInputSorted() {
        return inputSorted;
    }

    /**
     * Applies column-list edits from the editor and schedules validation only when the list
     * actually changed, because doValidate depends on the list.
     */
    private static class ColumnListChangeOperation extends AbstractPropertyChangeOperation<RemoveDuplicatesTransformerNode, List<Name>> {

        @Override
        protected boolean doSetValue(IDEContext ctx, RemoveDuplicatesTransformerNode node, List<Name> oldValue, List<Name> newValue) {
            if (node.setColumnList(newValue)) {
                ctx.getNodeManager().scheduleValidation(node);
                return true;
            }
            return false;
        }

        @Override
        public List<Name> getValue(IDEContext ctx, RemoveDuplicatesTransformerNode hasProperties) {
            return hasProperties.getColumnList();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_COLUMN_NAME_LIST;
        }
    }

    private static class InputSortedChangeOperation extends AbstractPropertyChangeOperation<RemoveDuplicatesTransformerNode, Bool> {

        @Override
        protected boolean doSetValue(IDEContext ctx, RemoveDuplicatesTransformerNode node, Bool oldValue, Bool newValue) {
            // No validation is scheduled here because doValidate in this class does not read the
            // sorted flag.
            return node.setInputSorted(newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_INPUT_SORTED;
        }

        @Override
        public Bool getValue(IDEContext ctx, RemoveDuplicatesTransformerNode hasProperties) {
            return hasProperties.getInputSorted();
        }
    }
}
