/*
 * A pipeline transformer node whose output is the two fixed columns ElementID and Value, with a
 * list of output-to-input column mappings that says which input column feeds each output column.
 * The mappings are written to and read from the property map under their own key. When the input
 * columns change, a mapping whose column has disappeared is reset to Name.NIL, and validation
 * reports any mapping that has no input column. Selecting variable nodes, saving them, validating
 * them and reacting when a referenced node is killed or changes its key are all passed on to a
 * shared VariableNodeConfiguration. For each run a VariableDataRowTransformer is created from this
 * node.
 */
package com.calnolio.common.ide.nodes.pipeline.variable;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.InsertVariableTransformerNodeConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

public class InsertVariableTransformerNode extends AbstractTransformerNode implements NodeConfigurationHolder<VariableNodeConfiguration>
{
    /**
     * Key for the mapping list in the property map and in change events;
     * MappingListChangeOperation is registered under the same name, so editor edits and saved data
     * refer to the same list.
     */
    public static final String PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST = "insertVariableTransformerInputToOutputMappingList";

    /**
     * Mappings edited in place by doUpdateConfig, reinitializeTransformer and the list change
     * operation. A new node starts with exactly one mapping for ElementID and one for Value,
     * matching the two output columns.
     */
    private final List<SimpleOutputToInputMapping> mappings = new ArrayList<>();
    private final VariableNodeConfiguration configuration;

    /**
     * Constructor for a new node: the fixed two-column meta data goes to super, and the default
     * mappings are added after the configuration is created.
     */
    public InsertVariableTransformerNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer)
    {
        super(context, newNodeConfigurationContainer, VariableNodeConfiguration.columnMetaData);
        this.configuration = new VariableNodeConfiguration(this);

        mappings.add(new SimpleOutputToInputMapping(VariableNodeConfiguration.elementIdName));
        mappings.add(new SimpleOutputToInputMapping(VariableNodeConfiguration.valueName));
    }

    /**
     * Constructor for an imported node: loadMappings casts the entry under
     * PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST to a ReadableDataList, so the data map is expected to
     * contain that list.
     */
    public InsertVariableTransformerNode(ImportHandler context, Map<String, Data> dataMap)
    {
        super(context, dataMap);
        this.configuration = new VariableNodeConfiguration(this, context, dataMap);
        loadMappings(dataMap);
    }

    /**
     * Calls the base registration first, then registers this node's tabs in display order and the
     * operation that lets the editor change the mapping list.
     */
    public static void initEditControllerProperties() {
        AbstractTransformerNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_INSERT_VARIABLE_TRANSFORMER_NODE, InsertVariableTransformerNodeConfigurationTab.TAB_META_INFO,
                InputFixedOutputTab.TAB_META_INFO,
                PipelineDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

        IDENodeEditController.registerPropertyChangeOperation(new MappingListChangeOperation());
    }

    @Override
    public VariableNodeConfiguration getNodeConfiguration()
    {
        return configuration;
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_INSERT_VARIABLE_TRANSFORMER_NODE;
    }

    @Override
    public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
        return new VariableDataRowTransformer(this, processLogger);
    }

    /**
     * Clears every mapping whose input column is missing from the current input meta data. For
     * example, with input columns A and B and mappings ElementID→A and Value→C, only Value is
     * reset to NIL. One event is fired in total, and only if at least one mapping was reset.
     */
    @Override
    protected void doUpdateConfig(IDEContext context)
    {
        ColumnMetaData inputMetadata = getInputMetaData();
        boolean inputChanged = false;
        for(SimpleOutputToInputMapping mapping : mappings)
        {
            if(!inputMetadata.containsColumn(mapping.getInputColumn()))
            {
                mapping.setInputColumn(Name.NIL);
                inputChanged = true;
            }
        }

        if(inputChanged)
        {
            // The old value is null and the new value is the live list, not a copy.
            firePropertyChangeEvent(context, PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST, null, getMappings());
        }
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // The base class handles the kill first, and then the configuration removes references to
        // the killed field or table node.
        super.nodeKilled(context, killContext);
        configuration.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeContext) {
        // The base class handles the key change first, and then the configuration rewrites
        // references that point to the old key.
        super.nodeKeyChanged(context, changeContext);
        configuration.nodeKeyChanged(context, changeContext);
    }

    @Override
    protected void reinitializeTransformer(IDEContext context, ImportHandler importHandler, Map<String, Data> dataMap) {
        // The list is cleared first because loadMappings only appends, so reloading without
        // clearing would duplicate every mapping.
        mappings.clear();
        loadMappings(dataMap);
        // The change event is scheduled through LNSwingUtilities.invokeLater rather than fired
        // directly, and the configuration is reloaded after it has been queued.
        LNSwingUtilities.invokeLater(() -> firePropertyChangeEvent(context, PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST, null, getMappings()));

        configuration.reinitialize(context, importHandler, dataMap);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> dataMap) {
        super.fillInAdditionalProperties(dataMap);
        // Writes the mappings under the same key that loadMappings reads, so a save followed by an
        // import restores the same list.
        dataMap.put(PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST, PipelineUtil.convertPropertyListToReadableDataList(mappings));
        configuration.fillPropertyMap(dataMap);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager manager) {
        // Errors are collected in order: base checks, then the configuration's check for an empty
        // variable list, then the mapping check.
        super.doValidate(result, manager);
        configuration.validate(result, manager.getNodeResolver());

        for(SimpleOutputToInputMapping mapping : mappings)
        {
            if(!mapping.isSetInputColumn())
            {
                result.error(UIText.DE("Bitte weisen Sie jeder Ausgabespalte eine Eingabespalte zu!"));
                // The break limits this to a single error, however many mappings lack an input
                // column.
                break;
            }
        }
    }

    /**
     * Package-private and returns the live list, so both the change operation and the row
     * transformer work on this node's own mappings.
     */
    List<SimpleOutputToInputMapping> getMappings()
    {
        return mappings;
    }

    /**
     * Each list element must be a ReadableDataMap; it is unwrapped into a property map from which
     * one SimpleOutputToInputMapping is built. New mappings are appended to what is already in the
     * list.
     */
    private void loadMappings(Map<String, Data> dataMap)
    {
        ReadableDataList inputToOutputMappingList = (ReadableDataList) dataMap.get(PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST);

        inputToOutputMappingList.forEach(readableData ->
        {
            ReadableDataMap readableDataMap = (ReadableDataMap) readableData;
            mappings.add(new SimpleOutputToInputMapping(PropertyMapDataUtil.unwrapPropertyMap(readableDataMap)));
        });
    }

    /**
     * Links the mapping list's property name to this node's live list, so the generic list
     * operation can add, remove or change mapping rows.
     */
    private static class MappingListChangeOperation extends AbstractListPropertyChangeOperation<InsertVariableTransformerNode, SimpleOutputToInputMapping>
    {
        @Override
        protected List<SimpleOutputToInputMapping> getList(IDEContext context, InsertVariableTransformerNode node) {
            return node.getMappings();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST;
        }
    }
}
