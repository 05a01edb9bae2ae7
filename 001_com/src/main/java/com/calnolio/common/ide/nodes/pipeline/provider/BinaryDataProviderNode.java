/*
 * Node that emits the whole content of one file as a single output row of two columns: the source
 * URI and the bytes as Binary. Connection handling is delegated to a FileConnectionDataDelegate,
 * which covers the connection type and the referenced connection node, as well as validation,
 * persistence and reactions when other nodes are killed, renamed or changed. This class adds the
 * output column layout: choosing a connection type replaces the outputMetaData property with
 * either a file system or an HTTP layout. At run time the anonymous provider's init opens the
 * stream and resolves the URI, start reads the stream fully and writes one row, and cleanup closes
 * the stream.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.FileBasedConnectionNode;
import com.calnolio.common.ide.nodes.connections.FileSystemConnectionNode;
import com.calnolio.common.ide.nodes.connections.HTTPConnectionNode;
import com.calnolio.common.ide.nodes.connections.connectors.FileSourceConnector;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionData;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionType;
import com.calnolio.common.ide.nodes.pipeline.file.FilePipelineNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.pipeline.dataflow.FixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.file.BinaryDataProviderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.text.Name;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.HTTPURI;
import ln.base_data.uri.URIData;
import ln.base_io_old.IOService;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * provides binary contents of files
 */
public class BinaryDataProviderNode extends AbstractProviderNode implements FilePipelineNode {

    /**
     * Output columns for file system connections: column 0 "Name" typed as FileURI and column 1
     * "Content" typed as Binary, matching the indexes written in start.
     */
    private static final ColumnMetaData fileSystemMetaData = new ColumnMetaData(ColumnConfiguration.createBuilder()
            .setColumnName(Name.valueOf("Name"))
            .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) FileURI.TYPE)).build(),
            ColumnConfiguration.createBuilder()
                    .setColumnName(Name.valueOf("Content"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Binary.TYPE)).build());

    /**
     * Same two-column layout as fileSystemMetaData, but "Name" is typed as HTTPURI;
     * setFileConnectionType uses it for every non-null type other than FILE_SYSTEM.
     */
    private static final ColumnMetaData httpMetaData = new ColumnMetaData(ColumnConfiguration.createBuilder()
            .setColumnName(Name.valueOf("Name"))
            .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) HTTPURI.TYPE)).build(),
            ColumnConfiguration.createBuilder()
                    .setColumnName(Name.valueOf("Content"))
                    .setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Binary.TYPE)).build());


    /**
     * delegate for connection handling
     */
    private FileConnectionDataDelegate connectionDelegate = new FileConnectionDataDelegate(this);

    /**
     * new instance construction
     *
     * @param ideContext
     * @param configContainer
     */
    public BinaryDataProviderNode(IDEContext ideContext,
                                  NewNodeConfigurationContainer configContainer) {
        // Creates the node with output type FIXED; this constructor sets no connection type, so no
        // column layout is assigned here.
        super(ideContext, configContainer, AbstractPipelineEntryNode.OutputType.FIXED);
    }

    /**
     * import from data properties
     *
     * @param importHandler
     * @param importData
     */
    public BinaryDataProviderNode(ImportHandler importHandler,
                                  Map<String, Data> importData) {
        super(importHandler, importData);
        // The delegate is a field initializer and therefore exists once super returns; it restores
        // the connection settings from the same property map the superclass read.
        connectionDelegate.initializeFromPropertyMap(importHandler, this, importData);
    }

    /**
     * initialize the property edit controller
     */
    public static void initEditControllerProperties() {
        // Registers the base provider properties first, then the output and configuration tabs for
        // this node id, then the property change operations for file connection data.
        AbstractProviderNode.initEditControllerProperties();
        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_BINARY_DATA_PROVIDER,
                FixedOutputTab.TAB_META_INFO,
                BinaryDataProviderConfigurationTab.TAB_META_INFO);

        FileConnectionData.registerPropertyChangeOperations();
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_BINARY_DATA_PROVIDER;
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger logger, ClassLoader sourceLoader, DataProvider dataProvider) throws ScriptExecutionException {
        // Anonymous provider that keeps the stream and URI between init, start and cleanup.
        return new IDEDataRowProvider(logger) {

            private InputStream inputStream;
            private URIData uri;

            @Override
            public void init(IDEExecutionContext executionContext, DataRowMetaData outputMetaData) throws ScriptExecutionException {
                FileBasedConnectionNode connectionNode = BinaryDataProviderNode.this.getFileConnection().getNode(executionContext.getExternalAccessManager().getNodeResolver());
                // With no connection selected, init fails with a German message stating that no
                // connection is chosen.
                if (connectionNode == null) {
                    throw new ScriptExecutionException((Data) UIText.DE("Es ist keine Verbindung gewählt!"));
                }

                FileSourceConnector connector = connectionNode.getSourceConnector(executionContext.getDataProvider(),
                        executionContext.getExternalAccessManager());
                // The stream is opened here but read only in start, so it stays open between the
                // two calls.
                inputStream = connector.createInputStream(BinaryDataProviderNode.this.getConnectionConfiguration(), executionContext.getExternalAccessManager().getNodeResolver(),
                        executionContext.getDataProvider());
                // The URI lookup uses the dataProvider passed to createDataRowProvider, while the
                // stream above uses the execution context's data provider.
                uri = connector.getURI(BinaryDataProviderNode.this.getConnectionConfiguration(), executionContext.getExternalAccessManager().getNodeResolver(),
                        dataProvider);
            }

            @Override
            public void start(OutputDataRow outputDataRow) throws ScriptExecutionException {
                try {
                    // Column 0 receives the URI and column 1 the entire stream loaded into memory
                    // as Binary; write is called once, so a successful start emits exactly one
                    // row.
                    outputDataRow.set(0, (Data) uri);
                    outputDataRow.set(1, (Data) Binary.valueOf(IOService.get().loadAndClose(inputStream)));
                    outputDataRow.write();
                }
                catch (IOException e) {
                    // An IOException from reading the stream or writing the row is rethrown
                    // wrapped in a ScriptExecutionException.
                    throw new ScriptExecutionException(e);
                }
            }

            @Override
            public void cleanup(Throwable cause) throws Exception {
                // Closes the stream opened in init.
                inputStream.close();
            }
        };
    }

    @Override
    public FileConnectionDataDelegate getFileConnectionDelegate() {
        return connectionDelegate;
    }

    @Override
    public void setFileConnectionType(IDEContext context, FileConnectionType newFileConnectionType) {
        // The delegate stores the new type first, then the output layout follows it: null gives an
        // empty ColumnMetaData, FILE_SYSTEM gives fileSystemMetaData, and any other type, for
        // example HTTP, gives httpMetaData with "Name" typed as HTTPURI; each change goes through
        // PropertyChangeAction under the current action.
        getFileConnectionDelegate().setFileConnectionType(context, newFileConnectionType);

        if (newFileConnectionType == null){
            PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData", new ColumnMetaData());
        }
        else {
            if (newFileConnectionType == FileConnectionType.FILE_SYSTEM) {
                PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData", fileSystemMetaData);
            }
            else {
                PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData", httpMetaData);
            }
        }
    }

    @Override
    public NodeClassSet getAllowedConnectionClasses() {
        // Only file system and HTTP connection nodes are allowed, which are the two kinds covered
        // by the output layouts.
        return NodeClassSet.of(FileSystemConnectionNode.class, HTTPConnectionNode.class);
    }

    @Override
    public String getText(String userText, NodeResolver resolver, DataProvider dataProvider) {
        // Returns the user text unchanged, without resolving anything through the resolver or data
        // provider.
        return userText;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Combines the superclass's supported node classes with those the connection delegate
        // needs.
        return NodeClassSet.of(super.getSupportedNodeClasses(), FileConnectionDataDelegate.SUPPORTED_NODE_CLASSES);
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
        // Each lifecycle hook runs the superclass handling first and then lets the delegate update
        // its connection reference for the same event.
        super.nodeKilled(ideContext, killContext);
        connectionDelegate.nodeKilled(ideContext, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ideContext, keyChangeContext);
        connectionDelegate.nodeKeyChanged(ideContext, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode, PropertyChangeEvent changeEvent) {
        super.nodeChanged(ideContext, changedNode, changeEvent);
        connectionDelegate.nodeChanged(ideContext, changedNode, changeEvent);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        // Adds the delegate's connection checks to the base validation result, resolving
        // connection nodes through the access manager's node resolver.
        super.doValidate(result, externalAccessManager);
        connectionDelegate.validate(result, externalAccessManager.getNodeResolver());
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        super.fillInAdditionalProperties(propertyMap);
        // Writes the connection settings into the property map; the import constructor reads them
        // back through initializeFromPropertyMap.
        connectionDelegate.fillPropertyMap(propertyMap);
    }
}
