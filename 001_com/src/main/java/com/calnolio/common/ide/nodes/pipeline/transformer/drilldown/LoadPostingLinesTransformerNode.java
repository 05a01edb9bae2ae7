/*
 * Defines a pipeline transformer node whose output is a fixed set of posting-line columns (account
 * code, cost center, debit, credit) filled from chosen input columns. The node keeps one mutable
 * list of mappings. That list is built by the creation constructor or loaded from persisted
 * properties, written back by fillInAdditionalProperties, edited through
 * PostingLinesChangeOperation, checked by doValidate and read by the data row transformer it
 * creates. When mappings or input columns change, buildOutputMetaData derives the output columns
 * from the mappings that have an input column, and a change event for the posting-line property is
 * fired.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.drilldown;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.drilldown.LoadPostingLinesTransformerConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Float64;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

public class LoadPostingLinesTransformerNode extends AbstractTransformerNode {

    /**
     * Key under which the mapping list is persisted and under which list edits and change events
     * are reported.
     */
    public static final String PROPERTY_POSTING_LINE_COLUMNS = "loadPostingLinesTransformerPostingLineColumns";

    /**
     * Output column name that the data row transformer treats as the account column; the
     * cost-center name below is likewise given special builder indices there.
     */
    public static final Name ACCOUNT_CODE_COLUMN = Name.valueOf("AccountCode");

    public static final Name COST_CENTER_COLUMN = Name.valueOf("CostCenter");

    public static final Name DEBIT_COLUMN = Name.valueOf("Debit");

    public static final Name CREDIT_COLUMN = Name.valueOf("Credit");

    /**
     * Live mapping list, one entry per posting-line output column; getMappings hands out this same
     * list object, so callers edit the node directly.
     */
    private final List<FixedOutputToInputMapping> mappings = new ArrayList<>();
    
    /**
     * Constructor. Creates the node with the fixed posting line columns.
     *
     * @param context
     *            the IDE context
     * @param nodeConfiguration
     *            the data provided by the node creation wizard
     */
    public LoadPostingLinesTransformerNode(final IDEContext context,
                                           final NewNodeConfigurationContainer nodeConfiguration) {
        super(context, nodeConfiguration, AbstractPipelineEntryNode.OutputType.FIXED);
    
        // Builds the four default mappings in the order account code, cost center, debit, credit;
        // the first two are VarChar and the last two Float64, which the data row transformer turns
        // into string and number booking columns.
        mappings.add(new FixedOutputToInputMapping(ACCOUNT_CODE_COLUMN, UIName.DE("Konto"), Bool.TRUE,
                                                   StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)));
        mappings.add(new FixedOutputToInputMapping(COST_CENTER_COLUMN, UIName.DE("Kostenstelle"), Bool.TRUE,
                                                   StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)));
        mappings.add(new FixedOutputToInputMapping(DEBIT_COLUMN, UIName.DE("Soll"), Bool.TRUE,
                                                   StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Float64.TYPE)));
        mappings.add(new FixedOutputToInputMapping(CREDIT_COLUMN, UIName.DE("Haben"), Bool.TRUE,
                                                   StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Float64.TYPE)));

    }
    
    /**
     * Constructor. Creates the node from its persistent properties.
     *
     * @param importHandler
     *            the import handler
     * @param properties
     *            the properties
     */
    public LoadPostingLinesTransformerNode(final ImportHandler importHandler,
                                           final Map<String, Data> properties) {
        super(importHandler, properties);

        // The base constructor runs first, then the persisted posting-line list is appended to the
        // empty mapping list; the properties must contain that list.
        loadMappings(properties);
    }
    
    /**
     * Initializes the edit controller properties.
     */
    public static void initEditControllerProperties() {
        // Base transformer registrations run first, then the tabs for this node id are registered
        // in the order given and the list change operation is added for the posting-line property.
        AbstractTransformerNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_LOAD_POSTING_LINES_TRANSFORMER_NODE,
                LoadPostingLinesTransformerConfigurationTab.TAB_META_INFO,
                InputFixedOutputTab.TAB_META_INFO,
                PipelineDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

        IDENodeEditController.registerPropertyChangeOperation(new PostingLinesChangeOperation());
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_LOAD_POSTING_LINES_TRANSFORMER_NODE;
    }
    
    @Override
    public IDEDataRowTransformer createDataRowTransformer(ProcessLogger logger, ClassLoader classLoader) throws
            ScriptExecutionException {
        // Creates a new transformer on each call, bound to this node and reading its mapping list
        // at run time.
        return new LoadPostingLinesDataRowTransformer(logger, this);
    }
    
    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);
    
        // Only one error is reported, however many mappings lack an input column, because the loop
        // stops at the first.
        for (final FixedOutputToInputMapping mapping : mappings) {
            if (mapping.getInputColumn().isNIL()) {
                validationResult.error(UIText.DE("Bitte weisen Sie jeder Spalte der Belegzeilen eine Eingabespalte zu!"));
                break;
            }
        }
    }
    
    @Override
    protected void doUpdateConfig(IDEContext context) {
        // make sure no deleted columns are referenced
        final ColumnMetaData inputMetaData = getInputMetaData();
        boolean updateOutputMetaData = false;
        for (FixedOutputToInputMapping mapping : mappings) {
            // A mapping whose input column no longer exists is reset to NIL; for example, if an
            // input column used by the Debit mapping is removed, Debit loses its input and then
            // fails validation.
            if (!mapping.getInputColumn().isNIL() && !inputMetaData.containsColumn(mapping.getInputColumn())) {
                mapping.setInputColumn(Name.NIL);
                updateOutputMetaData = true;
            }
        }
        // Output metadata is rebuilt only when at least one mapping was reset.
        if (updateOutputMetaData) {
            setOutputMetaDataWithoutUpdate(context, buildOutputMetaData(context));
        }

        // The event is fired on every update, with null as the old value, even when no mapping
        // changed.
        firePropertyChangeEvent(context, PROPERTY_POSTING_LINE_COLUMNS, null,
                                getMappings());
    }
    
    /**
     * Reinitializes the transformer from the given properties.
     *
     * @param context
     *            the context
     * @param importHandler
     *            the import handler
     * @param properties
     *            the properties
     */
    @Override
    protected void reinitializeTransformer(final IDEContext context,
                                           final ImportHandler importHandler,
                                           final Map<String, Data> properties) {
        // Clearing first matters because loadMappings appends; without it the old and the reloaded
        // mappings would both remain.
        mappings.clear();
        loadMappings(properties);

        // The change event is queued through invokeLater rather than fired inside this call.
        LNSwingUtilities
                .invokeLater(() -> firePropertyChangeEvent(context, PROPERTY_POSTING_LINE_COLUMNS, null, getMappings()));
    }
    
    /**
     * Fills in additional properties.
     *
     * @param properties
     *            the properties
     */
    @Override
    protected void fillInAdditionalProperties(final Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);

        // Stores each mapping's persistent representation in list order; loadMappings reads the
        // same list back, so order and count survive a save and reload.
        properties.put(PROPERTY_POSTING_LINE_COLUMNS, ReadableDataList.valueOf(IList.ofAll(
                JdkCollectionBridge.asYdkObjectIterable(mappings)
                        .map(SimpleOutputToInputMapping::getPersistentRepresentation))));
    }
    
    List<FixedOutputToInputMapping> getMappings() {
        return mappings;
    }
    
    /**
     * Expects the property to be a ReadableDataList of ReadableDataMap entries; each map is
     * unwrapped and turned into a mapping that is appended to the list.
     */
    private void loadMappings(Map<String, Data> properties) {
        // column mapping
        final Iterator<?> iterator = ((ReadableDataList) properties.get(PROPERTY_POSTING_LINE_COLUMNS)).iterator();
        while (iterator.hasNext()) {
            final ReadableDataMap mapping = (ReadableDataMap) iterator.next();
            mappings.add(new FixedOutputToInputMapping(PropertyMapDataUtil.unwrapPropertyMap(mapping)));
        }
    }
    
    private ColumnMetaData buildOutputMetaData(IDEContext context) {
        final NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();

        // The four fixed output names, handed to getUniqueOutputColumnName when naming non-fixed
        // columns.
        Set<Name> fixedNames = new HashSet<>();
        fixedNames.add(ACCOUNT_CODE_COLUMN);
        fixedNames.add(COST_CENTER_COLUMN);
        fixedNames.add(DEBIT_COLUMN);
        fixedNames.add(CREDIT_COLUMN);

        final List<ColumnConfiguration> configurations = new ArrayList<>();
        final ColumnMetaData inputMetaData = getInputMetaData();
        // Without input metadata, the base class's current output metadata is returned unchanged.
        if (inputMetaData == null) {
            return super.getOutputMetaData();
        }

        for (FixedOutputToInputMapping mapping : mappings) {
            // Mappings without an input column produce no output column; for example, with only
            // AccountCode, Debit and Credit assigned, the output has those three columns and
            // CostCenter is left out.
            if (!mapping.getInputColumn().isNIL()) {
                // A fixed column keeps its preset name and fixed data type, whatever the type of
                // the mapped input column.
                if (mapping.isFixedOutputColumn().isTrue()) {
                    configurations.add(ColumnConfiguration.createBuilder()
                                                          .setColumnName(mapping.getOutputColumn())
                                                          .setDataTypeBuilder(mapping.getFixedDataType())
                                                          .build());
                } else {
                    // A non-fixed column takes its data type from the mapped input column. It also
                    // gets this node as owner, an identifier converted from its name, and the node
                    // resolver.
                    DataTypeBuilder dataTypeBuilder = inputMetaData.getDataTypeBuilder(mapping.getInputColumn());

                    // create unique name for column
                    Name name = mapping.getUniqueOutputColumnName(fixedNames);

                    configurations.add(ColumnConfiguration.createBuilder()
                                                          .setOwner(this)
                                                          .setColumnIdentifier((Identifier) Identifier.TYPE.convert(name))
                                                          .setColumnName(name)
                                                          .setDataTypeBuilder(dataTypeBuilder)
                                                          .setNodeResolver(nodeResolver)
                                                          .build());
                }
            }
        }
        return new ColumnMetaData(configurations);
    }
    
    /**
     * List edit operation for the posting-line property; it reads and writes the node's own
     * mapping list and recomputes the output metadata after each write.
     */
    private static class PostingLinesChangeOperation
            extends AbstractListPropertyChangeOperation<LoadPostingLinesTransformerNode, FixedOutputToInputMapping> {
        
        @Override
        protected List<FixedOutputToInputMapping> getList(IDEContext ideContext,
                                                        LoadPostingLinesTransformerNode node) {
            return node.getMappings();
        }
    
        @Override
        protected void setList(IDEContext context,
                               LoadPostingLinesTransformerNode node,
                               List<FixedOutputToInputMapping> mappings) {
            // After the base class stores the list, the output metadata is rebuilt from it and
            // recorded as an outputMetaData property change within the current action, so both
            // changes belong to the same action.
            super.setList(context, node, mappings);
            
            // update output meta data
            PropertyChangeAction.executeWithCurrentAction(context, node, "outputMetaData",
                                                          node.buildOutputMetaData(context));
        }
        
        @Override
        public String getPropertyName() {
            return LoadPostingLinesTransformerNode.PROPERTY_POSTING_LINE_COLUMNS;
        }
        
    }
    
}
