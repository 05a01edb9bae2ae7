/*
 * Links each kind of file pipeline connection to the factories that create or restore its IDE
 * connection configuration, the row keys it contributes and the default node properties it
 * applies. getFromNode picks a constant from a connected node's required data type: a null node
 * gives NONE, the CalnoLio config type becomes CALNOLIO_READ or CALNOLIO_WRITE depending on the
 * caller's flag, and any other type is looked up in a static map. setDefaultProperties in the base
 * sets firstDataRow to 1 on text file nodes. The CalnoLio constants call it first and then apply
 * their own CSV settings, each one as an action that runs at once and can be undone after the
 * current action.
 */
package com.calnolio.common.ide.nodes.pipeline.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.FileBasedConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileConnectionConfiguration;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileSystemConnectionConfiguration;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEHTTPConnectionConfiguration;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.CalnoLioHttpConnectionConfiguration;
import com.calnolio.common.ide.nodes.pipeline.provider.CSVFileProviderNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.csv.CSVFileTransformerNode;
import com.calnolio.common.ide.sections.pipeline.file.FilePipelineRowKey;
import com.calnolio.common.ide.util.RowKeyHolder;
import com.calnolio.lisa.util.csv.DateFormat;
import com.calnolio.lisa.util.csv.TimeFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.source.api.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Each constant holds a creator, a restorer and zero or more row keys; NONE and FILE_SYSTEM pass
 * no keys, so getRowKeys returns an empty set for them.
 */
public enum FileConnectionType implements RowKeyHolder<FilePipelineRowKey> {
    /**
     * The connection type for a {@link FilePipelineNode} that is not connected.
     */
    NONE(fileNode -> null, (fileNode, importHandler, dataContainer) -> null) {
        // Both NONE lambdas return null, so an unconnected node gets no configuration, and this
        // override also skips the base firstDataRow default.
        @Override
        public void setDefaultProperties(IDEContext context, FilePipelineNode fileNode) {
            // Do nothing
        }
    },

    /**
     * getInstance is used as both the creator and the restorer, so it must fit both functional
     * interface shapes: one taking only the node, and one taking the node, the import handler and
     * the data map.
     */
    FILE_SYSTEM(
            IDEFileSystemConnectionConfiguration::getInstance,
            IDEFileSystemConnectionConfiguration::getInstance
    ),

    /**
     * HTTP builds a new configuration object on every create or restore and contributes the HTTP
     * and HTTP_BODY row keys.
     */
    HTTP(
            IDEHTTPConnectionConfiguration::new,
            IDEHTTPConnectionConfiguration::new,
            FilePipelineRowKey.HTTP, FilePipelineRowKey.HTTP_BODY
    ),

    /**
     * CALNOLIO_READ and CALNOLIO_WRITE share the same configuration classes and the HTTP row key.
     * They differ only in the second row key and in the defaults they apply.
     */
    CALNOLIO_READ(
            CalnoLioHttpConnectionConfiguration::new,
            CalnoLioHttpConnectionConfiguration::new,
            FilePipelineRowKey.HTTP, FilePipelineRowKey.LN_READ
    ) {
        @Override
        public void setDefaultProperties(IDEContext context, FilePipelineNode fileNode) {
            // The base defaults run first; on a node that is also a text file node, the base sets
            // firstDataRow to 1 and the later firstDataRow change below replaces it with 3.
            super.setDefaultProperties(context, fileNode);

            // Only CSV provider nodes get the CalnoLio read defaults; any other node keeps just
            // the base default.
            if (fileNode instanceof CSVFileProviderNode) {

                // Each property is set by its own PropertyChangeAction, so each can be undone on
                // its own. The names are string literals that must match the TextFileGenericData
                // constants exactly, including the spelling useDafaultRowSeparator.
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "textFileEncoding", TextFileGenericData.UTF8_ENCODING));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "useByteOrderMark", Bool.FALSE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "firstDataRow", Int32.valueOf(3)));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "useDafaultRowSeparator", Bool.TRUE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "columnDelimiterType", CSVGenericColumnData.DelimiterType.INDIVIDUAL));
                // The Java literal "\\t" is a backslash followed by t, two characters, and not a
                // tab character.
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "columnDelimiter", VarChar.valueOf("\\t")));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "decimalMark", VarChar.valueOf(".")));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "useThousandsSeparator", Bool.FALSE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "csvDateFormat", Text.valueOf(Date.Format.YYYY_M_D.name())));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "useColumnValueDelimiter", Bool.FALSE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "useEscapeCharacter", Bool.TRUE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "escapeCharacter", VarChar.valueOf("\"")));
            }
        }
    },

    CALNOLIO_WRITE(
            CalnoLioHttpConnectionConfiguration::new,
            CalnoLioHttpConnectionConfiguration::new,
            FilePipelineRowKey.HTTP, FilePipelineRowKey.LN_WRITE
    ) {
        @Override
        public void setDefaultProperties(IDEContext context, FilePipelineNode fileNode) {
            // Unlike CALNOLIO_READ, the write defaults do not touch firstDataRow, so a text file
            // node keeps the base value of 1.
            super.setDefaultProperties(context, fileNode);

            // Only CSV transformer nodes get these writer settings: all columns, a column name row
            // and no column type row.
            if (fileNode instanceof CSVFileTransformerNode) {

                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "textFileEncoding", TextFileGenericData.UTF8_ENCODING));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "useByteOrderMark", Bool.FALSE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "useDafaultRowSeparator", Bool.TRUE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "propertyUseAllColumns", Bool.TRUE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "propertyIncludeColumnNameRow", Bool.TRUE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "propertyIncludeColumnTypeRow", Bool.FALSE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "columnDelimiterType", CSVGenericColumnData.DelimiterType.INDIVIDUAL));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "columnDelimiter", VarChar.valueOf("\\t")));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "decimalMark", VarChar.valueOf(".")));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "useThousandsSeparator", Bool.FALSE));
                // The write side takes its date format name from the CSV DateFormat enum, while
                // the read side uses Date.Format.
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "csvDateFormat", Text.valueOf(DateFormat.YYYY_MM_DD.name())));
                // Unlike the date format, the time format is passed as the enum constant itself
                // rather than as its name.
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "propertyTimeFormat", TimeFormat.HH_MM_SS));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "useColumnValueDelimiter", Bool.FALSE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "useEscapeCharacter", Bool.TRUE));
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, fileNode, "escapeCharacter", VarChar.valueOf("\"")));
            }
        }
    };

    /**
     * The FileConnectionType for each {@link DataType}
     */
    private static final Map<DataType<?>, FileConnectionType> typeByDataType = new HashMap<>();

    static {
        // Only FILE_SYSTEM and HTTP are registered here. NONE is reached only through the null
        // check in getFromNode, and the CalnoLio types only through the CalnoLio check.
        typeByDataType.put(FileSystemConnectionConfig.TYPE, FILE_SYSTEM);
        typeByDataType.put(HTTPConnectionConfig.TYPE, HTTP);
    }

    private final ConnectionConfigurationCreator configurationCreator;

    private final ConnectionConfigurationRestorer configurationRestorer;

    /**
     * This set is immutable because it comes from Set.of.
     */
    private final Set<FilePipelineRowKey> rowKeys;

    /**
     * Returns the corresponding {@link FileConnectionType} of a {@link FileBasedConnectionNode}.
     *
     * @param fileConnectionNode the file-based connection node
     * @param isFileProvider     whether the reading variant is requested for a CalnoLio connection
     *
     * @return the corresponding FileConnectionType
     */
    @NotNull
    public static FileConnectionType getFromNode(FileBasedConnectionNode<?> fileConnectionNode, boolean isFileProvider) {
        // A node with no connection maps to NONE rather than causing an exception.
        if (fileConnectionNode == null) {
            return NONE;
        }
        // The node's required data type is the only thing the lookup uses.
        DataType necessaryDataType = fileConnectionNode.getNecessaryDataType();
        // This check must come before the map lookup, because the CalnoLio type has no entry in
        // typeByDataType.
        if (EqualsAndHashCodeUtil.equals(necessaryDataType, CalnoLioConnectionConfig.TYPE)) {
            // isFileProvider affects only CalnoLio connections. For example, true gives
            // CALNOLIO_READ, and false gives CALNOLIO_WRITE even when the node is a provider.
            return isFileProvider ? CALNOLIO_READ : CALNOLIO_WRITE;
        }
        // computeIfAbsent is used only to throw on a miss. Because the function throws, nothing is
        // ever added, so the map keeps its two entries and an unknown type always causes an
        // IllegalArgumentException.
        return typeByDataType.computeIfAbsent(necessaryDataType, type -> {
            throw new IllegalArgumentException("Unknown data type '" + type + "'!");
        });
    }

    FileConnectionType(ConnectionConfigurationCreator configurationCreator, ConnectionConfigurationRestorer configurationRestorer, final FilePipelineRowKey... rowKeys) {
        this.configurationCreator = configurationCreator;
        this.configurationRestorer = configurationRestorer;
        // Set.of throws if rowKeys contains a duplicate or a null. A constant that passed the same
        // key twice would fail when the enum is initialized.
        this.rowKeys = Set.of(rowKeys);
    }

    @Override
    public Set<FilePipelineRowKey> getRowKeys() {
        return rowKeys;
    }

    /**
     * For NONE, the returned creator produces null.
     */
    public ConnectionConfigurationCreator getConfigurationCreator() {
        return configurationCreator;
    }

    public ConnectionConfigurationRestorer getConfigurationRestorer() {
        return configurationRestorer;
    }

    /**
     * This is the default behaviour for every constant that does not override it. It sets only
     * firstDataRow to 1, and only on TextFilePipelineNode instances; other nodes are left
     * unchanged.
     */
    public void setDefaultProperties(IDEContext context, FilePipelineNode fileNode) {
        if (fileNode instanceof TextFilePipelineNode) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, fileNode, "firstDataRow", Int32.valueOf(1)));
        }
    }

    /**
     * A {@link FunctionalInterface} for creating an {@link IDEFileConnectionConfiguration}.
     *
     * @see ConnectionConfigurationCreator#create(com.calnolio.common.ide.nodes.pipeline.file.FilePipelineNode)
     */
    @FunctionalInterface
    public interface ConnectionConfigurationCreator {

        /**
         * Creates the corresponding {@link IDEFileConnectionConfiguration} for a {@link FilePipelineNode}.
         *
         * @param fileNode the FilePipelineNode
         *
         * @return the corresponding IDEFileConnectionConfiguration.
         */
        IDEFileConnectionConfiguration create(FilePipelineNode fileNode);
    }

    /**
     * A {@link FunctionalInterface} for restoring an {@link IDEFileConnectionConfiguration}.
     *
     * @see ConnectionConfigurationRestorer#restore(com.calnolio.common.ide.nodes.pipeline.file.FilePipelineNode, ImportHandler, java.util.Map)
     */
    @FunctionalInterface
    public interface ConnectionConfigurationRestorer {

        /**
         * Restores an {@link IDEFileConnectionConfiguration} for a {@link FilePipelineNode}.
         *
         * @param fileNode       the FilePipelineNode
         * @param importHandler  the ImportHandler
         * @param dataContainers the stored data by key
         *
         * @return the restored IDEFileConnectionConfiguration.
         */
        IDEFileConnectionConfiguration restore(FilePipelineNode fileNode, ImportHandler importHandler, Map<String, Data> dataContainers);
    }
}
