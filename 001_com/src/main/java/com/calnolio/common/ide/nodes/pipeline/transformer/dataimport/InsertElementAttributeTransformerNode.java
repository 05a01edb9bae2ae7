/*
 * A pipeline transformer node whose output has a fixed set of seven columns: dimension code, legal
 * entity code, element code, fiscal year, period from, period to and name. Each column is filled
 * through an OutputToInputMapping, either from an input column or from a fixed value. A new node
 * starts with one mapping per default column. An imported node reads its mappings from the
 * persisted property list, and fillInAdditionalProperties writes them back under the same key.
 * doUpdateConfig clears input columns that have disappeared, and doValidate checks the mappings.
 * The data row transformer gets the node itself, so it reads the live mapping list for each row.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.dataimport;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.OutputToInputMapping;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.dataimport.InsertElementAttributeTransformerNodeConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

public class InsertElementAttributeTransformerNode extends AbstractTransformerNode {

    /**
     * Static and shared by all instances: the six code and name columns are VarChar and the three
     * year or period columns are Int32. The constructor below creates the mappings in this order.
     */
    private static ColumnMetaData defaultColumns = new ColumnMetaData(Arrays.asList(
            ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_DIMENSION_CODE)
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)).build(),
            ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_LEGAL_ENTITY_CODE)
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)).build(),
            ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_ELEMENT_CODE)
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)).build(),
            ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_FISCAL_YEAR)
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE)).build(),
            ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_PERIOD_FROM)
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE)).build(),
            ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_PERIOD_TO)
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE)).build(),
            ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_NAME)
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)).build()
    )
    );

    /**
     * Used both as the persistence key and as the property name in change events, so import,
     * export and the edit controller must agree on it.
     */
    public static final String PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST = "insertElementAttributeTransformerInputToOutputMappingList";


    /**
     * Holds one entry per output column. getMappings returns this same list, so edits made through
     * the change operation are seen directly by validation, persistence and the running
     * transformer.
     */
    private final List<OutputToInputMapping> mappings = new ArrayList<>();


    public InsertElementAttributeTransformerNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer, defaultColumns);
        // Each mapping starts with the column's name and its data type, resolved through the
        // context's node resolver.
        for (ColumnConfiguration column : defaultColumns.getColumnList()) {
            mappings.add(new OutputToInputMapping(column.getColumnName(), column.getDataTypeBuilder().getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver())));
        }
    }

    public InsertElementAttributeTransformerNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        // On import, the mappings come only from the persisted list and not from defaultColumns.
        loadMappings(properties);
    }


    /**
     * Registers four tabs for this node type in display order: configuration, fixed output, debug
     * and description. It also registers the operation that edits the mapping list.
     */
    public static void initEditControllerProperties() {
        AbstractTransformerNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_INSERT_ELEMENT_ATTRIBUTE_TRANSFORMER_NODE,
                InsertElementAttributeTransformerNodeConfigurationTab.TAB_META_INFO,
                InputFixedOutputTab.TAB_META_INFO,
                PipelineDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

        IDENodeEditController.registerPropertyChangeOperation(new InsertElementAttributeTransformerNode.InsertElementAttributeMappingChangeOperation());
    }


    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_INSERT_ELEMENT_ATTRIBUTE_TRANSFORMER_NODE;
    }

    @Override
    public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
        return new InsertElementAttributeDataRowTransformer(processLogger, this);
    }


    @Override
    protected void doUpdateConfig(IDEContext context) {
        ColumnMetaData inputMetaData = getInputMetaData();

        boolean changed = false;
        for (OutputToInputMapping mapping : mappings) {
            // For example, if a mapping reads input column "Konto" and the input metadata no
            // longer has it, the input is reset to Name.NIL. The mapping then becomes invalid and
            // is reported by doValidate. Mappings that use a fixed value are left alone.
            if (mapping.isUseInputColumn() && !inputMetaData.containsColumn(mapping.getInputColumn())) {
                mapping.setInputColumn(Name.NIL);
                changed = true;
            }
        }

        if (changed) {
            // One event covers the whole list, however many mappings were reset, and its old value
            // is passed as null.
            firePropertyChangeEvent(context, PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST, null, getMappings());
        }

    }

    @Override
    protected void reinitializeTransformer(IDEContext context, ImportHandler importHandler, Map<String, Data> properties) {
        // The list is cleared first because loadMappings only appends; without this every reload
        // would duplicate the mappings.
        mappings.clear();
        loadMappings(properties);
    }


    // Property getter

    List<OutputToInputMapping> getMappings() {
        // Returns the live list, not a copy. It is package-private so the transformer in this
        // package can read it.
        return mappings;
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);

        for (OutputToInputMapping mapping : mappings) {
            if (!mapping.isValid()) {
                // An invalid mapping on an output column whose name starts with "Dim_" is
                // tolerated when it uses a fixed value. For example, "Dim_X" with an invalid fixed
                // value is skipped, while "Dim_X" using a missing input column still raises the
                // error.
                if (mapping.getOutputColumn().stringValue().startsWith("Dim_") && !mapping.isUseInputColumn())
                    continue;

                // The message asks the user to assign an input column or a fixed value to each
                // output column.
                validationResult.error(UIText.DE("Bitte weisen Sie jeder Ausgabespalte eine Eingabespalte oder einen festen Wert zu!"));
                // Only the first failing mapping is reported, so the result holds at most one such
                // error.
                break;
            }
        }
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        // Each mapping is turned into its persistent representation, and list order is kept.
        // loadMappings rebuilds the same order on import.
        properties.put(PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST, ReadableDataList.valueOf(IList.ofAll(
                JdkCollectionBridge.asYdkObjectIterable(mappings).map(SimpleOutputToInputMapping::getPersistentRepresentation))));

    }

    private void loadMappings(Map<String, Data> properties) {
        // Expects the property to be present as a list of maps, in the form
        // fillInAdditionalProperties writes.
        ReadableDataList<Data> mappingList = (ReadableDataList<Data>) properties.get(PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST);

        for (Data map : mappingList) {
            // Each entry is unwrapped into a plain property map before the mapping is rebuilt from
            // it.
            mappings.add(new OutputToInputMapping(PropertyMapDataUtil.unwrapPropertyMap((ReadableDataMap) map)));
        }
    }

    /**
     * Lets the edit controller add, remove or change entries of the node's live mapping list under
     * the mapping property name.
     */
    private static class InsertElementAttributeMappingChangeOperation extends AbstractListPropertyChangeOperation<InsertElementAttributeTransformerNode, OutputToInputMapping> {

        @Override
        protected List<OutputToInputMapping> getList(IDEContext context, InsertElementAttributeTransformerNode node) {
            return node.getMappings();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST;
        }
    }
}
