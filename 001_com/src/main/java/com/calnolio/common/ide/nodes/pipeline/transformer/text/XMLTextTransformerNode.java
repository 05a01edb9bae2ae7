/*
 * Pipeline node that reads XML from a text column. It keeps its settings in one
 * XMLTextTransformerContainer and delegates saving, loading, validation and the placeholder string
 * to it. For execution it hands that container to an XMLTextDataRowTransformer. At edit time
 * doUpdateConfig keeps the selected input column valid against the current input.
 * updateOutputMetaData, which the container calls when the attribute settings change, rebuilds the
 * output columns from a placeholder-resolved copy of the settings.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractPlaceholderSupportingTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.text.XMLTextTransformerConfigurationTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.UnicodeData;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

/**
 * Node that parses a text column as XML and passes the values to the output.
 */
public final class XMLTextTransformerNode extends AbstractPlaceholderSupportingTransformerNode {

    /**
     * Created in both constructors and kept for the node's lifetime; the container holds a
     * reference back to this node.
     */
    private final XMLTextTransformerContainer container;

    /** Creates a new empty node with the specified configuration. */
    public XMLTextTransformerNode(final IDEContext context, final NewNodeConfigurationContainer configurationContainer) {
        // New nodes start with the predefined output columns, before any attributes are
        // configured.
        super(context, configurationContainer, XMLTextSaxHandler.PREDEFINED_METADATA);
        container = new XMLTextTransformerContainer(this);
    }

    /** Reads a saved XMLTextTransformerNode from the passed properties and import handler. */
    public XMLTextTransformerNode(final ImportHandler importHandler, final Map<String, Data> props) {
        super(importHandler, props);
        // The container reads its own properties after the base class has read the shared ones.
        container = new XMLTextTransformerContainer(this, importHandler, props);
    }

    /** Special initializer for this node type: Registers the tabs of this node with the edit controller. */
    public static void initEditControllerProperties() {
        // Base tabs are registered first; the list below sets which tabs this node type shows, in
        // that order.
        AbstractPlaceholderSupportingTransformerNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_XML_TEXT_TRANSFORMER_NODE,
            XMLTextTransformerConfigurationTab.TAB_META_INFO,
            PlaceholderConfigurationTab.TAB_META_INFO,
            InputFixedOutputTab.TAB_META_INFO,
            PipelineDebugTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override public IDEDataRowTransformer createDataRowTransformer(final ProcessLogger logger, final ClassLoader loader)
        throws ScriptExecutionException {
        // Receives the container itself, not a resolved copy.
        return new XMLTextDataRowTransformer(logger, this, container);
    }

    @Override public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_XML_TEXT_TRANSFORMER_NODE;
    }

    @Override protected void doValidate(final ValidationResult result, final IDEExternalAccessManager accessManager) {
        // Base checks run first, then the XML-specific ones add their errors to the same result.
        super.doValidate(result, accessManager);
        container.validate(result, accessManager.getNodeResolver());
    }

    @Override protected void doUpdateConfig(final IDEContext context) {
        // Update the list of text columns and ensure selected values are still valid
        final ColumnMetaData inputMetaData = getInputMetaData();
        // Validation runs before the event, so a selection cleared here is already reset when
        // listeners react.
        container.validateInputColumn(context, inputMetaData);
        // Signals that the input column list may have changed, with the input metadata as the new
        // value.
        firePropertyChangeEvent(context, XMLTextTransformerContainer.PROPERTY_INPUT_COLUMN_LIST, null, inputMetaData);
    }

    @Override protected void reinitializeTransformer(final IDEContext context, final ImportHandler importHandler, final Map<String, Data> props) {
        container.reinitialize(context, importHandler, props);
    }

    @Override protected void fillInAdditionalProperties(final Map<String, Data> target) {
        super.fillInAdditionalProperties(target);
        container.writeProperties(target);
    }

    @Override protected String getPlaceholderContainingString() {
        return container.getPlaceholderContainingString();
    }

    XMLTextTransformerContainer getContainer() {
        return container;
    }

    /**
     * Collects the input columns whose type's NIL value is text, in input order.
     */
    List<Name> getTextColumnNames(final IDEContext context) {
        final ColumnMetaData inputMetaData = getInputMetaData();
        final List<Name> ret = new ArrayList<>(inputMetaData.getColumnCount());
        for (int i=0; i<inputMetaData.getColumnCount(); ++i) {
            final UserDefinedDataType dataType = inputMetaData.getDataTypeBuilder(i).getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
            if (dataType.NIL() instanceof UnicodeData) {
                ret.add(inputMetaData.getColumnName(i));
            }
        }
        return ret;
    }

    /** Updates the output meta data, creating a new ColumnMetaData instance. */
    final void updateOutputMetaData(final IDEContext context) {
        // Output columns are built from a resolved copy, so placeholders in attribute names are
        // already replaced in the column configuration.
        final IDEDashboardDataProvider dataProvider = IDEDashboardDataProvider.createForIDEActions(context);
        final ColumnMetaData outputMetaData = new ColumnMetaData(
            XMLTextSaxHandler.buildColumnConfigurations(
                container.resolveCopy(this, context.getExternalAccessManager().getNodeResolver(), dataProvider)
            )
        );
        // The new metadata is applied through PropertyChangeAction under the outputMetaData
        // property rather than assigned directly.
        PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData", outputMetaData);
    }
}
