/*
 * Configures and runs a pipeline entry node that reads delimited text through a file, HTTP or
 * CalnoLio HTTP connection and writes one output row per parsed record. The node's settings are
 * split across three delegates: file connection, generic text-file options and column formats.
 * Import, validation and property export pass through all three after the superclass, while kill,
 * key-change and change notices reach only the connection delegate. At run time
 * createDataRowProvider hands the node to a CSVRowProvider, which needs init before start so that
 * placeholders resolve against the execution context. start builds a CSVParser from the node's
 * separator, delimiter and escape settings, then converts each record's values into the column
 * types found in the row metadata.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.FileSystemConnectionNode;
import com.calnolio.common.ide.nodes.connections.HTTPConnectionNode;
import com.calnolio.common.ide.nodes.connections.CalnoLioHttpConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.file.CSVGenericColumnData;
import com.calnolio.common.ide.nodes.pipeline.file.CSVGenericColumnDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.file.CSVPipelineNode;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionData;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.file.FilePipelineNode;
import com.calnolio.common.ide.nodes.pipeline.file.TextFileGenericData;
import com.calnolio.common.ide.nodes.pipeline.file.TextFileGenericDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.file.TextFilePipelineNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.pipeline.dataflow.CSVProviderOutputTab;
import com.calnolio.common.ide.sections.pipeline.file.IDETextFileConfigurationSplitTab;
import com.calnolio.common.ide.sections.pipeline.provider.IDECSVProviderColumnFormatTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.csv.CSVParser;
import com.calnolio.lisa.util.csv.CSVParserException;
import com.calnolio.lisa.util.csv.ConverterUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.time.point.Date;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Pipeline entry node that reads a CSV file through a file, HTTP or CalnoLio HTTP connection and
 * turns each parsed record into an output row of user-defined column types.
 */
public class CSVFileProviderNode extends AbstractPlaceholderSupportingProviderNode implements FilePipelineNode,
        TextFilePipelineNode, CSVPipelineNode {

    /**
     * Each delegate is bound to this node and owns one group of persisted settings; the node's
     * getters for separator, decimal mark, date format and the like are read through them at run
     * time.
     */
    private final FileConnectionDataDelegate fileConnectionDelegate = new FileConnectionDataDelegate(this);
    private final TextFileGenericDataDelegate textFileGenericDataDelegate = new TextFileGenericDataDelegate(this);
    private final CSVGenericColumnDataDelegate columnDataDelegate = new CSVGenericColumnDataDelegate(this, false);

    /**
     * New nodes produce user-defined output rows, so column types come from the row metadata that
     * writeRow reads per column.
     */
    public CSVFileProviderNode(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config, AbstractPipelineEntryNode.OutputType.USER_DEFINED);
    }

    /**
     * Import path: the superclass consumes its own keys first, then each delegate reads its keys
     * from the same map that fillInAdditionalProperties writes on export.
     */
    public CSVFileProviderNode(ImportHandler handler, Map<String, Data> params) {
        super(handler, params);

        fileConnectionDelegate.initializeFromPropertyMap(handler, this, params);
        textFileGenericDataDelegate.initializeFromPropertyMap(handler, this, params);
        columnDataDelegate.initializeFromPropertyMap(handler, this, params);
    }

    /**
     * Static setup for this node type: the superclass registration runs first, then the four tabs
     * are bound to the CSV provider meta id and each settings group registers its property change
     * operations.
     */
    public static void initEditControllerProperties() {
        AbstractPlaceholderSupportingProviderNode.initEditControllerProperties();

        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_CSV_FILE_PROVIDER, CSVProviderOutputTab.TAB_META_INFO,
                IDETextFileConfigurationSplitTab.TAB_META_INFO_INPUT, IDECSVProviderColumnFormatTab.TAB_META_INFO,
                PlaceholderConfigurationTab.TAB_META_INFO);

        FileConnectionData.registerPropertyChangeOperations();
        TextFileGenericData.registerPropertyChangeOperations();
        CSVGenericColumnData.registerPropertyChangeOperations();
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader classLoader,
            DataProvider dataProvider) throws ScriptExecutionException {
        // The provider keeps only the logger and this node and reads the settings when start runs,
        // so it uses the values current at execution time.
        return new CSVRowProvider(processLogger, this);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_CSV_FILE_PROVIDER;
    }

    @Override
    public FileConnectionDataDelegate getFileConnectionDelegate() {
        return fileConnectionDelegate;
    }

    @Override
    public TextFileGenericDataDelegate getTextFileGenericDataDelegate() {
        return textFileGenericDataDelegate;
    }

    @Override
    public CSVGenericColumnDataDelegate getColumnDataDelegate() {
        return columnDataDelegate;
    }

    @Override
    public NodeClassSet getAllowedConnectionClasses() {
        return NodeClassSet.of(FileSystemConnectionNode.class, HTTPConnectionNode.class,
                CalnoLioHttpConnectionNode.class);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Union of the superclass's supported classes and the connection delegate's, so the node
        // accepts both sets of children or references.
        return NodeClassSet.of(super.getSupportedNodeClasses(), FileConnectionDataDelegate.SUPPORTED_NODE_CLASSES);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Apart from the superclass, only the connection delegate is told of removed nodes; the
        // text and column delegates get no reference events here.
        super.nodeKilled(context, killContext);

        fileConnectionDelegate.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);

        fileConnectionDelegate.nodeKeyChanged(context, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
        super.nodeChanged(context, node, event);

        fileConnectionDelegate.nodeChanged(context, node, event);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        // Superclass checks run first, then each delegate adds its own findings to the same result
        // using the shared node resolver.
        super.doValidate(result, externalAccessManager);

        NodeResolver nodeResolver = externalAccessManager.getNodeResolver();
        fileConnectionDelegate.validate(result, nodeResolver);
        textFileGenericDataDelegate.validate(result, nodeResolver);
        columnDataDelegate.validate(result, nodeResolver);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);

        fileConnectionDelegate.fillPropertyMap(properties);
        textFileGenericDataDelegate.fillPropertyMap(properties);
        columnDataDelegate.fillPropertyMap(properties);
    }

    @Override
    protected String getPlaceholderContainingString() {
        // Joins the placeholder-bearing strings with spaces so placeholder scanning covers all
        // three groups; the connection string is appended only when non-empty, e.g. text "a",
        // column "b", connection "" gives "a b", and connection "c" gives "a b c".
        String placeholderContainingStrings = fileConnectionDelegate.getPlaceholderContainingString();
        if (StringUtil.isEmpty(placeholderContainingStrings)) {
            return textFileGenericDataDelegate.getPlaceholderContainingString() + " "
                    + columnDataDelegate.getPlaceholderContainingString();
        } else {
            return textFileGenericDataDelegate.getPlaceholderContainingString() + " "
                    + columnDataDelegate.getPlaceholderContainingString() + " "
                    + placeholderContainingStrings;
        }
    }

    /**
     * Runtime reader for one execution: init stores the execution context, and start parses the
     * whole input and writes every record before returning.
     */
    private static class CSVRowProvider extends AbstractTextFileDataRowProvider<CSVFileProviderNode> {

        private final CSVFileProviderNode node;
        /**
         * Null until init runs; replacePlaceholders dereferences it, so calling start before init
         * fails.
         */
        private IDEExecutionContext executionContext;

        protected CSVRowProvider(ProcessLogger processLogger, CSVFileProviderNode node) {
            super(processLogger, node);

            this.node = node;
        }

        @Override
        public void init(IDEExecutionContext executionContext, DataRowMetaData metaData) throws ScriptExecutionException {
            super.init(executionContext, metaData);

            this.executionContext = executionContext;
        }

        @Override
        public void start(OutputDataRow row) throws ScriptExecutionException {
            try {
                // Separator, value delimiter and escape character each get special-character
                // replacement, then placeholder substitution, then special-character replacement
                // again inside replacePlaceholders. A placeholder that resolves to an escaped
                // sequence is therefore still turned into the real character.
                CSVParser parser = new CSVParser(replacePlaceholders(ConverterUtil.replaceSpecialCharacters(
                        node.getColumnSeparator().stringValue())), replacePlaceholders(ConverterUtil.replaceSpecialCharacters(
                                node.getColumnValueDelimiter().stringValue())), replacePlaceholders(ConverterUtil.replaceSpecialCharacters(
                                        node.getEscapeCharacter().stringValue())),
                        node.getUseEscapeCharacter().booleanValue(), node.getUseColumnValueDelimiter().booleanValue(),
                        getReader());

                // One iteration per parsed record; writeRow emits exactly one output row for each.
                while (parser.hasMoreValues()) {
                    writeRow(row, parser.nextColumnValues());
                }
            } catch (UserAbortedException | IOException | CSVParserException e) {
                throw new ScriptExecutionException(e);
            }
        }

        /**
         * Values are matched to columns by position. Surplus values are dropped: a record of 5
         * values on a 3-column row sets columns 0 to 2 and stops. With fewer values than columns,
         * the remaining columns are not set by this record.
         */
        private void writeRow(OutputDataRow row, List<String> nextColumnValues)
                throws UserAbortedException, ScriptExecutionException, IOException {
            DataRowMetaData metaData = row.getMetaData();

            int i = 0;
            for (String value : nextColumnValues) {
                if (i == metaData.getColumnCount()) {
                    break;
                }

                UserDefinedDataType dataType = metaData.getDataType(i);
                convertAndSetValue(value, row, dataType, i);

                i++;
            }

            // Written once per record, after all matched columns are set.
            row.write();
        }

        /**
         * The conversion is chosen by column type. A numeric type (its NIL is NumericData) is
         * parsed with the placeholder-resolved decimal mark and thousands separator. A base type
         * equal to Date is parsed with the node's date format. Any other type is converted
         * straight from the string.
         */
        private void convertAndSetValue(String value, OutputDataRow row, UserDefinedDataType dataType, int i)
                throws ScriptExecutionException {
            if (dataType.NIL() instanceof NumericData) {
                double converted = ConverterUtil.convertNumberIgnoreException(value,
                        replacePlaceholders(node.getDecimalMark().stringValue()),
                        replacePlaceholders(node.getThousandsSeparator().stringValue()));
                Data convertedValue = DataUtil.convertValue(dataType, converted);
                row.set(i, convertedValue);
            } else if (Util.equals(dataType.getBaseDataType(), Date.TYPE)) {
                // The stored date format text must equal a constant name of the Date.Format enum;
                // Enum.valueOf throws IllegalArgumentException for any other name.
                row.set(i, ConverterUtil.convertDateEntry(
                        ln.source.api.Date.Format.valueOf(node.getDateFormat().stringValue()), value));
            } else {
                Data convertedValue = DataUtil.convertValue(dataType, value);
                row.set(i, convertedValue);
            }
        }

        /**
         * Placeholders resolve through the node's placeholder support, using the execution
         * context's node resolver and data provider; the result then gets special-character
         * replacement.
         */
        private String replacePlaceholders(String pattern) {
            return ConverterUtil.replaceSpecialCharacters(node.getPlaceholderSupport().replace(pattern,
                    executionContext.getExternalAccessManager().getNodeResolver(), executionContext.getDataProvider()));
        }
    }
}
