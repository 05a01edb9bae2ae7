/*
 * Builds a pipeline transformer whose output columns come from an ordered list of
 * ChangeOutputContainer entries, each either copying an input column or supplying a fixed value.
 * When the input side changes (the parent or the immediately preceding sibling changes, the node
 * is reparented, or another node is killed), doUpdateConfig removes containers that no longer fit
 * the input. It then adds containers for uncovered input columns, re-sorts to input order unless
 * custom order is on, refreshes data types and rebuilds the output metadata. At run time the
 * transformer walks the same list and fills each output column from the input row or the fixed
 * value, converted to the output column's type. fillInAdditionalProperties saves the flag and the
 * list, and loadProperties reads them back.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.ChangeOutputTransformerConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IDE-node to change an input data row to the view needed for output.
 * This means, the displayed output columns can be freely constructed. 
 * There are four possible operations: insert a column, delete a column,
 * rename a column and change the values in a column.
 * 
 */
public class ChangeOutputTransformerNode extends AbstractTransformerNode {

    // region Fields, constants

    public static final String PROPERTY_CHANGE_OUTPUT_CONTAINER_LIST = "changeOutputContainerList";
    public static final String PROPERTY_USE_CUSTOM_ORDER = "useCustomOrder";
    /**
     * Synchronized list, so single calls on it are atomic. transform, loadProperties and
     * reinsertContainers also lock on it for whole iterations or for clear-and-refill sequences.
     */
    private final List<ChangeOutputContainer> changeOutputContainers;

    /**
     * When false, doUpdateConfig re-sorts the containers into input column order on every update;
     * when true, the list order is kept as it stands.
     */
    private Bool customOrder = Bool.FALSE;

    // endregion

    // region Constructors

    public ChangeOutputTransformerNode(IDEContext ideContext,
                                       NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(ideContext, newNodeConfigurationContainer, AbstractPipelineEntryNode.OutputType.FIXED);
        changeOutputContainers = Collections.synchronizedList(new ArrayList<>());
    }

    public ChangeOutputTransformerNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        changeOutputContainers = Collections.synchronizedList(new ArrayList<>());
        // The list has to be assigned before this call, because loadProperties locks on it and
        // refills it.
        loadProperties(importHandler, properties);
    }

    /**
     * Registers the editor tabs for this node type and the two operations that apply edits of the
     * container list and of the custom order flag. The superclass registration runs first.
     */
    public static void initEditControllerProperties() {

        AbstractTransformerNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE,
            ChangeOutputTransformerConfigurationTab.TAB_META_INFO,
            InputEqualsOutputTab.TAB_META_INFO,
            PipelineDebugTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO);

        IDENodeEditController.registerPropertyChangeOperation(new ChangeOutputContainerListOperation(),
            new UseCustomOrderOperation());
    }

    // endregion

    // region Transformer creation

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_CHANGE_OUTPUT_TRANSFORMER_NODE;
    }

    @Override
    public IDEDataRowTransformer createDataRowTransformer(ProcessLogger logger, ClassLoader cl)
        throws ScriptExecutionException {
        // The anonymous transformer reads the node's live container list on every row, so list
        // changes affect the rows processed after them.
        return new IDEDataRowTransformer(logger) {

            @Override
            public void init(IDEExecutionContext executionContext, DataRowMetaData inputMetaData,
                             DataRowMetaData outputMetaData) {
                // nothing to do
            }

            @Override
            public void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException {
                // Holding the lock keeps loadProperties and reinsertContainers, which clear and
                // refill the list, from running in the middle of a row.
                synchronized (changeOutputContainers) {
                    for (ChangeOutputContainer container : changeOutputContainers) {

                        // check whether we use this container and whether this is a manually added container

                        if (isOutputColumn(container)) {

                            // The column is found by encoded output name in the output metadata.
                            // buildOutputMetaData creates that metadata from the same list with
                            // the same isOutputColumn filter.
                            int outputColumnIndex = outputRow.getMetaData().getColumnIndex(
                                container.getOutputColumn().encode());

                            if (container.isUseInputColumn()) {
                                // The input value is looked up by the container's input column
                                // name and converted to the output column's declared type, so the
                                // written value matches the column even when the container's type
                                // differs from the input's.
                                outputRow.set(outputColumnIndex, DataUtil.convertValue(outputRow.getMetaData()
                                    .getDataType(outputColumnIndex), inputRow.getData(container.getInputColumn()
                                    .encode())));
                            } else {
                                // A fixed value is converted again on every row, with the same
                                // type as an input-backed value.
                                outputRow.set(outputColumnIndex, DataUtil.convertValue(outputRow.getMetaData()
                                    .getDataType(outputColumnIndex), container.getFixedValue()));
                            }
                        }
                    }
                }

                // Every input row yields exactly one written output row, whatever the containers
                // did.
                outputRow.write();
            }

            @Override
            public void flush(OutputDataRow outputRow) {
                // nothing to do here
            }

            @Override
            public void cleanup(@Nullable Throwable t) {
                //nothing to do here
            }

        };
    }

    // endregion

    // region Custom order and node events

    public boolean isUseCustomOrder() {
        return customOrder.booleanValue();
    }

    /**
     * Only the flag is changed. No event is fired and no config update runs, so the new ordering
     * rule takes effect at the next doUpdateConfig.
     */
    public void setUseCustomOrder(boolean newUseCustomOrder) {
        if (customOrder.booleanValue() == newUseCustomOrder) {
            return;
        }

        customOrder = Bool.valueOf(newUseCustomOrder);
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode node, PropertyChangeEvent evt) {
        // Updates only when the changed node is the parent or the sibling directly before this
        // node. For example, at sibling index 2 a change of sibling 1 triggers an update but a
        // change of sibling 0 does not; at index 0 only the parent counts.
        AbstractIDENode parent = getParent();
        if (parent != null) {
            List<?> siblings = parent.getContentChildren();
            int position = siblings.indexOf(this);
            if (Util.equals(parent, node) || (position > 0 && Util.equals(siblings.get(position - 1), node))) {
                updateConfigForChangedInput(ideContext);
            }
        }

        super.nodeChanged(ideContext, node, evt);
    }

    @Override
    public void nodeKilled(IDEContext ctx, IDENodeKillContext killCtx) {
        super.nodeKilled(ctx, killCtx);

        // The configuration is recomputed first, for whatever input is left after the kill. Then
        // each container gets to adjust its own references to the killed node through a row action
        // on the container list property.
        updateConfigForChangedInput(ctx);

        ChangeComplexListRowAction.modifyComplexList(this,
            PROPERTY_CHANGE_OUTPUT_CONTAINER_LIST,
            changeOutputContainers,
            o -> o.nodeKilled(killCtx)).executeIfNotEmpty(ctx);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeCtx) {
        super.nodeKeyChanged(context, changeCtx);

        // Same pattern as nodeKilled: each container updates its references to the changed key,
        // and the edit is wrapped as a complex-list row action.
        ChangeComplexListRowAction.modifyComplexList(this,
            PROPERTY_CHANGE_OUTPUT_CONTAINER_LIST,
            changeOutputContainers,
            o -> o.nodeKeyChanged(changeCtx)).executeIfNotEmpty(context);
    }

    // endregion

    // region Container list and reinitialization

    public List<ChangeOutputContainer> getChangeOutputContainerList() {
        // Returns the live synchronized list, not a copy, so callers share it with any running
        // transform.
        return changeOutputContainers;
    }

    @Override
    protected void reinitializeTransformer(IDEContext ideContext, ImportHandler importHandler,
                                           Map<String, Data> properties) {
        // The reload clears and refills the list in place. The change event is deferred to the
        // Swing thread through invokeLater, with a null old value and the live list as the new
        // value.
        loadProperties(importHandler, properties);
        LNSwingUtilities.invokeLater(() -> {
            firePropertyChangeEvent(ideContext, PROPERTY_CHANGE_OUTPUT_CONTAINER_LIST, null, changeOutputContainers);
        });
    }

    // endregion

    // region Parent handling

    @Override
    protected void parentChanged(@Nullable IDEContext context, AbstractIDENode oldParent,
                                 AbstractIDENode newParentNode) {
        super.parentChanged(context, oldParent, newParentNode);

        // The configuration is recomputed only when there is an IDE context and a real new parent;
        // detaching the node leaves the containers untouched.
        if (context != null && newParentNode != null) {
            updateConfigForChangedInput(context);
        }
    }

    // endregion

    // region Configuration, validation and persistence

    @Override
    protected void doUpdateConfig(IDEContext ideContext) {
        // Without input metadata nothing is changed, no output metadata is set and no event is
        // fired.
        ColumnMetaData inputMetaData = getInputMetaData();

        if (inputMetaData != null) {

            List<Name> inputColumnList = PipelineUtil.getColumnNames(inputMetaData);
            List<ChangeOutputContainer> illegalContainers = new ArrayList<>();
            List<Name> usedInputColumns = new ArrayList<>();
            Map<Name, ChangeOutputContainer> outputColumnToContainer = new HashMap<>();
            // Invalid containers are removed first, so that usedInputColumns and
            // outputColumnToContainer describe only surviving mappings. addMissingContainers
            // extends both, and restoreOrder then relies on the map having a container for every
            // input column.
            boolean changedContainerList = extractInvalidContainers(inputColumnList, usedInputColumns,
                outputColumnToContainer, illegalContainers);
            // The call is placed before the "||" so that it always runs; with the operands
            // swapped, a true flag would short-circuit past it.
            changedContainerList = addMissingContainers(inputColumnList, usedInputColumns, outputColumnToContainer,
                inputMetaData, ideContext) || changedContainerList;

            if (!isUseCustomOrder()) {
                // This snapshot is compared by equality after restoreOrder to detect whether the
                // re-sort actually moved anything.
                List<ChangeOutputContainer> preRestoreList = new ArrayList<>(changeOutputContainers);
                restoreOrder(inputColumnList, outputColumnToContainer);
                if (!preRestoreList.equals(changeOutputContainers)) {
                    changedContainerList = true;
                }
            }

            // Data types are refreshed whatever the order mode. Output metadata is rebuilt only if
            // the list or some type changed.
            boolean changedInputTypes = updateInputDataTypes(ideContext);
            if (changedContainerList || changedInputTypes) {
                ColumnMetaData newOutputMetaData = buildOutputMetaData(ideContext);
                setOutputMetaData(ideContext, newOutputMetaData);
            }

            // The list-change event is fired after every update that had input metadata, even when
            // nothing changed, and it runs later on the Swing thread.
            LNSwingUtilities.invokeLater(() -> {
                firePropertyChangeEvent(ideContext, PROPERTY_CHANGE_OUTPUT_CONTAINER_LIST, null,
                    changeOutputContainers);
            });
        }
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);

        // Produces one error for each container with an empty output name, and another for each
        // input-backed container that has no input column name.
        for (ChangeOutputContainer container : changeOutputContainers) {
            if (StringUtil.isEmpty(container.getOutputColumn().encode())) {
                validationResult.error(UIText.DE("Bitte geben Sie einen Name für die Ausgabe an!"));
            }
            if (container.isUseInputColumn() && StringUtil.isEmpty(container.getInputColumn().encode())) {
                validationResult.error(UIText.textDE("Bitte geben Sie die Eingabespalte für die Ausgabe '%1' an!")
                    .param("%1", container.getOutputColumn())
                    .build());
            }
        }
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        super.fillInAdditionalProperties(propertyMap);

        // Written under the same keys that loadProperties reads back; each container is serialized
        // through its own toDataMap.
        propertyMap.put(PROPERTY_USE_CUSTOM_ORDER, customOrder);
        propertyMap.put(PROPERTY_CHANGE_OUTPUT_CONTAINER_LIST,
            ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(changeOutputContainers)
                .map(ChangeOutputContainer::toDataMap))));
    }

    // endregion

    // region Non-interface methods

    private void loadProperties(ImportHandler importHandler, Map<String, Data> properties) {
        // The list is cleared and refilled under the lock, so a concurrent transform never sees a
        // half-loaded list.
        customOrder = (Bool) properties.get(PROPERTY_USE_CUSTOM_ORDER);

        synchronized (changeOutputContainers) {
            changeOutputContainers.clear();

            ReadableDataList<ReadableDataMap<Text, Data>> changeOutputContainerList = (ReadableDataList<ReadableDataMap<Text, Data>>) properties.get(
                PROPERTY_CHANGE_OUTPUT_CONTAINER_LIST);
            ReadableDataMap<Text, Data> containerMap;
            // The update clause of the for loop adds the container built from the containerMap
            // assigned in the body, so the containers keep their stored order.
            for (Iterator<ReadableDataMap<Text, Data>> iterator = changeOutputContainerList.iterator(); iterator.hasNext(); changeOutputContainers.add(
                new ChangeOutputContainer(this, importHandler, PropertyMapDataUtil.unwrapPropertyMap(containerMap)))) {
                containerMap = iterator.next();
            }
        }

    }

    /**
     * Returns true if any container was removed. A container is illegal if it copies an input
     * column with a non-NIL name that the input lacks, or if it is individual and its output name
     * equals an existing input column (&& binds tighter than ||). Example: for input [A, B], a
     * container copying C is removed, an individual one named B is removed, and one copying A is
     * recorded in usedInputColumns and in the map under A.
     */
    private boolean extractInvalidContainers(List<Name> inputColumnList, List<Name> usedInputColumns,
                                             Map<Name, ChangeOutputContainer> outputColumnToContainer,
                                             List<ChangeOutputContainer> illegalContainers) {

        // separate valid and invalid containers such that the latter can be properly removed

        for (ChangeOutputContainer container : changeOutputContainers) {

            Name inputColumnName = container.getInputColumn();
            Name outputColumnName = container.getOutputColumn();

            // check whether the given container refers to a nonexisting input column or whether the output column already exists

            if (container.isUseInputColumn() && !inputColumnName.equals(Name.NIL) && !inputColumnList.contains(
                inputColumnName) ||
                container.isIndividual() && inputColumnList.contains(outputColumnName)) {
                illegalContainers.add(container);
                continue;
            }

            // put the current container in the corresponding structure

            if (!inputColumnName.equals(Name.NIL) && !container.isIndividual() && inputColumnList.contains(inputColumnName)) {
                // Only non-individual containers with an existing input column are mapped.
                // Individual and NIL-input containers stay in the list unmapped, and restoreOrder
                // later moves them as free columns.
                usedInputColumns.add(inputColumnName);
                outputColumnToContainer.put(inputColumnName, container);
            }
        }

        // Removal happens after the loop, because removing while iterating with for-each would
        // throw a ConcurrentModificationException.
        changeOutputContainers.removeAll(illegalContainers);

        return illegalContainers.size() > 0;
    }

    /**
     * Returns true if any container's data type source was replaced. The index is null for
     * containers whose input column is not in the input, such as fixed-value ones, and those are
     * skipped. It assumes non-null input metadata, which doUpdateConfig checks before calling.
     */
    private boolean updateInputDataTypes(IDEContext ideContext) {
        boolean changedInputTypes = false;
        ColumnMetaData inputMetaData = getInputMetaData();
        ColumnMetaData.ColumnList columnList = inputMetaData.getColumnList();
        for (ChangeOutputContainer container : changeOutputContainers) {
            // if input column types have changed: update the container's data type source
            Integer index = columnList.getColumnIndex(container.getInputColumn());
            if (index != null) {
                // if container is using outputDataType, no need to change the dataTypeSource anyway
                if (!container.getUseOutputDataType()) {
                    ColumnConfiguration columnConfiguration = columnList.get(index.intValue());
                    DataTypeBuilder dataTypeBuilder = columnConfiguration.getDataTypeBuilder();

                    if (!container.getDataTypeBuilder().hasEqualSource(dataTypeBuilder)) {
                        container.setDataTypeSource(ideContext, dataTypeBuilder);
                        changedInputTypes = true;
                    }
                }
            }
        }

        return changedInputTypes;
    }

    /**
     * Creates an enabled input-copying container for each input column without one, named after
     * that column, and inserts it directly after the entry of the preceding input column.
     * usedInputColumns gets the same insertion so that later lookups stay aligned. Example: with
     * input [A, B, C] and used [A, C], B gets insertIndex = indexOf(A) + 1 = 1, which gives [A, B,
     * C].
     */
    private boolean addMissingContainers(List<Name> inputColumnList, List<Name> usedInputColumns,
                                         Map<Name, ChangeOutputContainer> outputColumnToContainer,
                                         ColumnMetaData inputMetaData, IDEContext ideContext) {

        // add those columns that are only used in the input

        boolean changedContainerList = false;
        for (int index = 0; index < inputColumnList.size(); ++index) {
            Name inputColumnName = inputColumnList.get(index);
            if (!usedInputColumns.contains(inputColumnName)) {

                final ChangeOutputContainer container = new ChangeOutputContainer(
                    this,
                    ideContext,
                    inputMetaData.getColumnIdentifier(inputColumnName),
                    inputColumnName,
                    inputMetaData.getDataTypeBuilder(inputColumnName),
                    false);
                container.setInputColumn(inputColumnName);
                container.setUseThisContainer(true);
                container.setUseInputColumn(true);

                if (index == 0) {
                    changeOutputContainers.add(0, container);
                    usedInputColumns.add(0, inputColumnName);
                    outputColumnToContainer.put(inputColumnName, container);
                    changedContainerList = true;
                } else {
                    // Input columns are handled in order, so the previous one is already in
                    // usedInputColumns, either from the start or added earlier in this loop, and
                    // indexOf never returns -1 here.
                    int insertIndex = usedInputColumns.indexOf(inputColumnList.get(index - 1)) + 1;
                    changeOutputContainers.add(insertIndex, container);
                    usedInputColumns.add(insertIndex, inputColumnName);
                    outputColumnToContainer.put(inputColumnName, container);
                    changedContainerList = true;
                }
            }
        }

        return changedContainerList;
    }

    /**
     * Sort the list of containers such that the resulting output meta data reflects the
     * input meta data order while additional columns can be inserted anywhere in the output.
     */
    private void restoreOrder(List<Name> inputColumnList,
                              Map<Name, ChangeOutputContainer> outputColumnToContainer) {
        // Example: for input [A, B] and containers [B, X, A], where X is individual, X is detached
        // with predecessor B. The rebuilt list is [A, B], and reinserting X after B gives [A, B,
        // X].
        LinkedHashMap<ChangeOutputContainer, ChangeOutputContainer> individualContainers = detachUnmappedContainers(
            outputColumnToContainer);

        reinsertContainers(inputColumnList, outputColumnToContainer, individualContainers);
    }

    /**
     * Remove non-mapped containers from the list but keep track of their order with respect to their predecessors.
     * This can be utilized later to reinsert the removed columns at an appropriate position.
     */
    private LinkedHashMap<ChangeOutputContainer, ChangeOutputContainer> detachUnmappedContainers(
        Map<Name, ChangeOutputContainer> outputColumnToContainer) {

        // The unmapped containers are exactly the list entries that are not values of the map.
        // Their predecessors are read from the full list before anything is removed.
        List<ChangeOutputContainer> removedContainers = new ArrayList<>(changeOutputContainers);
        LinkedHashMap<ChangeOutputContainer, ChangeOutputContainer> individualContainers = new LinkedHashMap<>();

        removedContainers.removeAll(outputColumnToContainer.values());

        ChangeOutputContainer behindContainer;
        int behindContainerIndex;
        // removedContainers keeps list order, so a predecessor that is itself unmapped is recorded
        // before its follower. Example: [A, X, Y, B] records X after A, then Y after X.
        for (ChangeOutputContainer container : removedContainers) {
            behindContainerIndex = changeOutputContainers.indexOf(container);
            if (behindContainerIndex == 0) {
                individualContainers.put(container, null);  // container is the first output column
            } else { // else the predecessor of the current container
                behindContainer = changeOutputContainers.get(behindContainerIndex - 1);
                individualContainers.put(container, behindContainer);
            }
        }

        changeOutputContainers.removeAll(removedContainers);
        return individualContainers;
    }

    private void reinsertContainers(List<Name> inputColumnList,
                                    Map<Name, ChangeOutputContainer> outputColumnToContainer,
                                    LinkedHashMap<ChangeOutputContainer, ChangeOutputContainer> individualContainers) {
        int behindContainerPosition;

        // insert the mapped containers in the order of the input columns

        List<ChangeOutputContainer> newChangeOutputContainerList = new ArrayList<>(changeOutputContainers.size());
        for (Name inputColumnName : inputColumnList) {
            newChangeOutputContainerList.add(outputColumnToContainer.get(inputColumnName));
        }

        // Entries come in original list order, so each recorded predecessor is already in the new
        // list when its follower is inserted. For [A, X, Y, B], X goes after A and then Y after X,
        // which restores [A, X, Y, B].
        for (Map.Entry<ChangeOutputContainer, ChangeOutputContainer> entry : individualContainers.entrySet()) {
            if (entry.getValue() == null) {
                newChangeOutputContainerList.add(0, entry.getKey());
            } else {
                behindContainerPosition = newChangeOutputContainerList.indexOf(entry.getValue()) + 1;
                newChangeOutputContainerList.add(behindContainerPosition, entry.getKey());
            }
        }

        // The swap happens under the lock, so a transform sees either the old order or the new
        // one.
        synchronized (changeOutputContainers) {
            changeOutputContainers.clear();
            changeOutputContainers.addAll(newChangeOutputContainerList);
        }
    }

    /**
     * Only enabled or individual containers with a name and a data type become columns.
     */
    private static boolean isOutputColumn(ChangeOutputContainer container) {
        // transform and buildOutputMetaData both use this filter, which keeps the values written
        // per row in line with the columns that were built.
        return (container.isUseThisContainer() || container.isIndividual())
            && !StringUtil.isEmpty(container.getOutputColumn().encode()) && container.getDataTypeBuilder() != null;
    }

    /**
     * Adds one column for each output container, in list order, using the container's identifier,
     * name and type. The primary key flag and the hint are copied from the first input column
     * whose name equals the container's input column; containers with no match get neither.
     */
    private ColumnMetaData buildOutputMetaData(IDEContext ideContext) {
        NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
        ColumnMetaData newOutputMetaData = new ColumnMetaData();
        for (ChangeOutputContainer container : changeOutputContainers) {
            Name newColumnName = container.getOutputColumn();

            if (!isOutputColumn(container)) {
                continue; // skip all excluded columns and those without a name or data type
            }

            ColumnConfiguration outputColumnConfiguration = ColumnConfiguration.createBuilder().setOwner(this).//
                setColumnIdentifier(container.getOutputIdentifier()).//
                setColumnName(newColumnName).//
                setDataTypeBuilder(container.getDataTypeBuilder()).//
                setNodeResolver(nodeResolver).//
                build();

            ColumnMetaData inputMetaData = getInputMetaData();

            if (inputMetaData != null) {
                for (ColumnConfiguration configuration : inputMetaData.toColumnList()) {
                    if (Util.equals(configuration.getColumnName(), container.getInputColumn())) {
                        outputColumnConfiguration.setPrimaryKeyColumn(configuration.isPrimaryKeyColumn());
                        outputColumnConfiguration.setHint(configuration.getHint());
                        break;
                    }
                }
            }

            newOutputMetaData.addDataColumn(outputColumnConfiguration);
        }

        return newOutputMetaData;
    }

    // endregion

    // region Property change operations

    private static class ChangeOutputContainerListOperation extends
                                                            AbstractListPropertyChangeOperation<ChangeOutputTransformerNode, ChangeOutputContainer> {

        @Override
        public String getPropertyName() {
            return PROPERTY_CHANGE_OUTPUT_CONTAINER_LIST;
        }

        @Override
        protected List<ChangeOutputContainer> getList(IDEContext context, ChangeOutputTransformerNode node) {
            return node.getChangeOutputContainerList();
        }

        /**
         * After the list is replaced, the output metadata is rebuilt from the new list and applied
         * as an "outputMetaData" property change action, so the output columns follow list edits
         * made in the editor.
         */
        @Override
        protected void setList(IDEContext context, ChangeOutputTransformerNode node,
                               List<ChangeOutputContainer> containers) {
            super.setList(context, node, containers);

            ColumnMetaData newOutputMetaData = node.buildOutputMetaData(context);
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                new PropertyChangeAction(context, node, "outputMetaData", //
                    newOutputMetaData));
        }

    }

    private static class UseCustomOrderOperation extends
                                                 AbstractPropertyChangeOperation<ChangeOutputTransformerNode, Bool> {

        @Override
        public String getPropertyName() {
            return PROPERTY_USE_CUSTOM_ORDER;
        }

        @Override
        public Bool getValue(IDEContext ideContext, ChangeOutputTransformerNode node) {
            return node.customOrder;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, ChangeOutputTransformerNode node, Bool oldValue,
                                     Bool newValue) {

            // Returning false for an unchanged value tells the caller that nothing was modified.
            if (oldValue.booleanValue() == newValue.booleanValue()) {
                return false;
            }

            node.setUseCustomOrder(newValue.booleanValue());
            return true;
        }

    }

    // endregion
}
