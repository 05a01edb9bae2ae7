/*
 * Provides a connection node for a file-system path that also acts as a file-based node, handing
 * out source and target connectors. createConnection, getSourceConnector and getTargetConnector
 * each read the FileSystemConnectionConfig from the DataProvider under the node's configuration
 * key through loadConfig, not from a field on the node. The overwrite flag is saved by
 * fillInAdditionalProperties, restored by the import constructor, edited through
 * OverwritePropertyChangeOperation and passed to the target connector. FileConnection wraps a
 * single File as a Connection.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.connectors.FileSourceConnector;
import com.calnolio.common.ide.nodes.connections.connectors.FileSystemSourceConnector;
import com.calnolio.common.ide.nodes.connections.connectors.FileSystemTargetConnector;
import com.calnolio.common.ide.nodes.connections.connectors.FileTargetConnector;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileSystemConnectionConfiguration;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.connections.FileSystemConnectionNodeTab;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import ln.base_connection.Connection;
import ln.base_connection.ConnectionInfo;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class FileSystemConnectionNode extends AbstractConnectionNode<FileSystemConnectionConfig>
        implements FileBasedConnectionNode<IDEFileSystemConnectionConfiguration> {
    /**
     * Property for whether the file is overwritten when already existent.
     */
    public static final String PROPERTY_OVERWRITE = "overwrite";

    /**
     * Defaults to TRUE for newly created nodes; the import constructor replaces it with the stored
     * value.
     */
    private Bool overwrite = Bool.TRUE;

    public FileSystemConnectionNode(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config);
    }

    public FileSystemConnectionNode(ImportHandler handler, Map<String, Data> data) {
        super(handler, data);

        // Expects the imported map to hold a Bool under PROPERTY_OVERWRITE, the key that
        // fillInAdditionalProperties writes.
        overwrite = (Bool) data.get(PROPERTY_OVERWRITE);
    }

    /**
     * After the parent registration, registers the overwrite edit operation and attaches the
     * file-system connection tab and the description tab to this node's meta-info ID.
     */
    public static void initEditControllerProperties() {
        AbstractConnectionNode.initEditControllerProperties();

        IDENodeEditController.registerPropertyChangeOperation(new OverwritePropertyChangeOperation());
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_FILE_SYSTEM_CONNECTION_NODE,
                FileSystemConnectionNodeTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_FILE_SYSTEM_CONNECTION_NODE;
    }

    @NotNull
    @Override
    public DataType<FileSystemConnectionConfig> getNecessaryDataType() {
        return (DataType) FileSystemConnectionConfig.TYPE;
    }

    @Override
    public Connection createConnection(IDEExternalAccessManager externalAccessManager, DataProvider data,
            FileSystemConnectionConfig configjavaObject) throws InvalidConnectionConfigException {
        // The config used here is the one loaded from the provider. The configjavaObject parameter
        // appears only in the error message below.
        FileSystemConnectionConfig config = loadConfig(data);

        // Rejects both a NIL URI and a URI whose path string is empty, so a URI with path ""
        // raises the exception. The path is not checked for existence here.
        if (config.getFileURI().isNIL() || config.getFileURI().getPath().stringValue().isEmpty()) {
            throw new InvalidConnectionConfigException(UIText.textDE(
                    "Die Dateiverbindungsinformation %1 ist ungültig!").param("%1", configjavaObject).build());
        }

        // Only builds a File from the URI path; nothing is read until open is called on the
        // returned connection.
        return new FileConnection(new File(config.getFileURI().getPath().stringValue()));
    }

    @NotNull
    @Override
    public FileSourceConnector<IDEFileSystemConnectionConfiguration> getSourceConnector(DataProvider extAccessData,
            IDEExternalAccessManager externalAccessManager) throws ScriptExecutionException {
        FileSystemConnectionConfig config = loadConfig(extAccessData);

        return new FileSystemSourceConnector(config);
    }

    @NotNull
    @Override
    public FileTargetConnector<IDEFileSystemConnectionConfiguration> getTargetConnector(DataProvider extAccessData,
            IDEExternalAccessManager externalAccessManager) throws ScriptExecutionException {
        FileSystemConnectionConfig config = loadConfig(extAccessData);

        // The overwrite flag is turned into a plain boolean when the connector is created, so
        // later changes to the node affect only connectors created afterwards.
        return new FileSystemTargetConnector(config, overwrite.booleanValue());
    }

    public Bool isOverwrite() {
        return overwrite;
    }

    /**
     * Returns true only when the stored value actually changes, which the edit operation reports
     * back to the edit controller.
     */
    public boolean setOverwrite(Bool overwrite) {
        if (overwrite.equals(this.overwrite)) {
            return false;
        }

        this.overwrite = overwrite;
        return true;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> result) {
        super.fillInAdditionalProperties(result);

        result.put(PROPERTY_OVERWRITE, overwrite);
    }

    /**
     * A file-system node always needs a connection config.
     */
    @Override
    protected boolean noConnectionConfigAllowed() {
        return false;
    }

    /**
     * Converts whatever Data the provider holds under this node's configuration key with
     * FileSystemConnectionConfig.TYPE. The cast relies on convert returning that type.
     */
    private FileSystemConnectionConfig loadConfig(DataProvider extAccessData) {
        Data configDataObj = extAccessData.getValue(getConfigurationDataKey());

        return (FileSystemConnectionConfig) FileSystemConnectionConfig.TYPE.convert(configDataObj);
    }

    /**
     * Treats a connection as opened once the stream field is set. The connection info is built
     * lazily on first request and then cached.
     */
    public static final class FileConnection implements Connection {

        private final File file;
        private ConnectionInfo connectionInfo;
        private InputStream stream = null;

        private FileConnection(File file) {
            this.file = file;
        }

        /**
         * Throws until open has assigned the stream. The info is created once, with empty strings
         * for the first four values and the file path as the last, and is reused on later calls.
         */
        public ConnectionInfo getConnectionInfo() throws IOException {
            if (!isOpened()) {
                throw new IOException("connection not opened!");
            }

            if (connectionInfo == null) {
                this.connectionInfo = new ConnectionInfo("",
                        "",
                        "",
                        "",
                        file.getPath());
            }

            return connectionInfo;
        }

        @Override
        public void open() throws IOException {
            try (FileInputStream fileStream = new FileInputStream(file)) {
                stream = new BufferedInputStream(fileStream);
            }
        }

        @Override
        public void close() {
            // Does nothing if open was never called. An IOException from closing is rethrown as
            // IllegalStateException because close declares no checked exceptions.
            if (!isOpened()) {
                return;
            }

            try {
                stream.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Aborting is handled exactly like closing.
         */
        public void abort() {
            close();
        }

        @Override
        public boolean isOpened() {
            return stream != null;
        }

    }

    /**
     * Adapts the editor's Boolean to the node's Bool field: Bool.valueOf on the way in and
     * booleanValue on the way out. The old value is ignored.
     */
    static class OverwritePropertyChangeOperation
            extends AbstractPropertyChangeOperation<FileSystemConnectionNode, Boolean> {
        @Override
        protected boolean doSetValue(IDEContext context, FileSystemConnectionNode node, Boolean oldValue,
                Boolean newValue) {
            return node.setOverwrite(Bool.valueOf(newValue));
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_OVERWRITE;
        }

        @Override
        public Boolean getValue(IDEContext context, FileSystemConnectionNode node) {
            return node.isOverwrite().booleanValue();
        }
    }
}
