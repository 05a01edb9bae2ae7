/*
 * Pairs an IDE pipeline transformer node with one CSV text configuration object, built in each
 * constructor and shared with every collaborator. A node is created either from a new-node
 * container or from an import handler that carries a warnings map. At run time
 * createDataRowTransformer hands the logger, the node and that configuration to a
 * CSVTextDataRowTransformer. Validation, property export and placeholder lookup also delegate to
 * the configuration. When the input columns change, doUpdateConfig clears the chosen input column
 * if it no longer exists or is not string-typed, then announces the current column list.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractPlaceholderSupportingTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.text.CSVTextTransformerColumnFormatTab;
import com.calnolio.common.ide.sections.pipeline.transformer.text.CSVTextTransformerConfigurationTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.ParameterCategory;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.UnicodeData;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

/**
 * A pipeline transformer node that works on a CSV text input column.
 */
public class CSVTextTransformerNode extends AbstractPlaceholderSupportingTransformerNode
        implements NodeConfigurationHolder<CSVTextTransformerConfiguration> {

    /**
     * Assigned once in each constructor and never replaced, so tabs, validation and every row
     * transformer read the same instance.
     */
    private final CSVTextTransformerConfiguration configuration;

    public CSVTextTransformerNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
        // The output type says the node's user-defined output columns equal its input columns.
        super(context, configurationContainer, AbstractPipelineEntryNode.OutputType.USER_DEFINED_EQUALS_INPUT);
        this.configuration = new CSVTextTransformerConfiguration(this);
    }

    /**
     * Import path: the configuration is built from the same import handler and warnings map as the
     * superclass.
     */
    public CSVTextTransformerNode(ImportHandler importHandler, Map<String, Data> warnings) {
        super(importHandler, warnings);
        this.configuration = new CSVTextTransformerConfiguration(this, importHandler, warnings);
    }

    /** Initializes the node edit controller properties. */
    public static void initEditControllerProperties() {
        // Parent properties are registered first; then the listed tabs are registered for this
        // node ID in the order given.
        AbstractPlaceholderSupportingTransformerNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_CSV_TEXT_TRANSFORMER_NODE,
                CSVTextTransformerConfigurationTab.TAB_META_INFO,
                CSVTextTransformerColumnFormatTab.TAB_COLUMN_FORMAT,
                PlaceholderConfigurationTab.TAB_META_INFO,
                InputOutputTab.TAB_META_INFO,
                PipelineDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public IDEDataRowTransformer createDataRowTransformer(ProcessLogger logger, ClassLoader classLoader) throws ScriptExecutionException {
        // A new row transformer is built on each call, sharing this node's configuration; the
        // class loader is not used here.
        return new CSVTextDataRowTransformer(logger, this, configuration);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_CSV_TEXT_TRANSFORMER_NODE;
    }

    @Override
    public CSVTextTransformerConfiguration getNodeConfiguration() {
        return configuration;
    }

    @Override
    protected void doUpdateConfig(IDEContext context) {
        ColumnMetaData currentColumns = getInputMetaData();
        // If the configured input column is not among the current input columns, it is reset to
        // Name.NIL through an undoable action run right after the current one.
        if (!currentColumns.containsColumn(configuration.getInputColumn())) {
            // not an existent column
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context,
                    this, "propertyCSVTextInputColumn", Name.NIL));
        } else {
            // remove input column if not a String type
            UserDefinedDataType typedUDT = currentColumns.getDataTypeBuilder(configuration.getInputColumn())
                    .getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
            // A NIL type leaves the choice alone; only a resolved type whose base category is not
            // STRING resets it, for example a numeric column chosen earlier.
            if (typedUDT != UserDefinedDataType.NIL && typedUDT.getBaseDataType().getCategory() != ParameterCategory.STRING) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context,
                        this, "propertyCSVTextInputColumn", Name.NIL));
            }
        }
        // Fired on every update with a null old value, so listeners receive the current column
        // metadata even when nothing was reset.
        firePropertyChangeEvent(context, "propertyCSVTextInputColumnList", null,
                currentColumns);

    }

    @Override
    protected void reinitializeTransformer(IDEContext context, ImportHandler importHandler, Map<String, Data> warnings) {
        // Re-fires every configuration property event so the state read from the import reaches
        // the tabs.
        configuration.fireAllPropertyChangeEvents(context, importHandler, warnings);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // Parent checks run first, then the configuration adds its own findings to the same
        // result.
        super.doValidate(validationResult, externalAccessManager);
        configuration.validate(validationResult, externalAccessManager.getNodeResolver());
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> instanceProgram) {
        super.fillInAdditionalProperties(instanceProgram);
        // Configuration entries are put into the same map after the parent's properties.
        configuration.fillPropertyMap(instanceProgram);
    }

    // names of the input columns holding text
    List<Name> getTextColumnNames(IDEContext context) {
        // Resolves each input column's type and keeps those whose NIL value is UnicodeData; the
        // result keeps input column order and is empty when no column qualifies.
        ColumnMetaData currentColumns = getInputMetaData();
        List<Name> textCols = new ArrayList<Name>(currentColumns.getColumnCount());
        for (int i = 0; i < currentColumns.getColumnCount(); i++) {
            UserDefinedDataType udt = currentColumns.getDataTypeBuilder(i)
                    .getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
            if (udt.NIL() instanceof UnicodeData) {
                textCols.add(currentColumns.getColumnName(i));
            }
        }
        return textCols;
    }

    @Override
    protected String getPlaceholderContainingString() {
        // Placeholder text is taken from the configuration through getNodeConfiguration.
        return getNodeConfiguration().getPlaceholderContainingString();
    }
}
