/*
 * Rebuilds a table node's column metadata to match a given row description, and can undo this.
 * execute first snapshots the current metadata in persistent form. If the row metadata derived
 * from the current columns already equals the target, it changes nothing; otherwise it builds one
 * column configuration per target column and picks each column's data type source in up to three
 * steps. undo rebuilds metadata from the snapshot through an import handler and sets it back. Both
 * methods look the table up by its key on every call.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilderType;
import com.calnolio.common.ide.data.DynamicDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.constraints.UnrestrictedDataConstraint;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

import lombok.SneakyThrows;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
* Undoable action that synchronizes a table's columns with the database schema.
 *
 */
class SyncColumnsAction<T extends AbstractIDENode & TableDefinitionNode> extends AbstractIDEAction {

    /**
     * The table is found through this key on each execute and undo instead of keeping the node
     * object.
     */
    private final DashboardDataKey nodeKey;

    private final DataRowMetaData dataRowMetaData;
    /**
     * Maps a column's data type to the key of a user-defined data type node. Only the last
     * fallback step reads it.
     */
    private final Map<UserDefinedDataType, DashboardDataKey> dataTypeKeys;

    /**
     * Filled by each execute, even when no update follows, and read by undo.
     */
    private Map<String, Data> persistentColumnData;

    SyncColumnsAction(TableDefinitionNode node, DataRowMetaData dataRowMetaData, Map<UserDefinedDataType,
            DashboardDataKey> dataTypeKeys) {
        this.dataRowMetaData = dataRowMetaData;
        this.dataTypeKeys = dataTypeKeys;
        this.nodeKey = node.createDashboardDataKey();
    }

    @Override
    public void execute(IDEContext context) {
        final AbstractIDENode table = findIDENode(context, nodeKey);
        assert table != null;

        ColumnMetaData columnMetaData = ((TableDefinitionNode) table).getColumnMetaData();
        // keep the persistent representation of the current column meta data to restore it on undo
        persistentColumnData = columnMetaData.getPersistentRepresentation();

        // Converts the current columns into the same row metadata form as the target so the two
        // can be compared with equals.
        DataRowMetaData columnMetaDataSql = columnMetaData.createDataRowMetaData(
                                    context.getExternalAccessManager().getNodeResolver());

        // test if an update is really necessary
        if (!columnMetaDataSql.equals(dataRowMetaData)) {
            // create a new list of column configurations for the table node
            List<ColumnConfiguration> newColumnConfigs = new ArrayList<>(dataRowMetaData.getColumnCount());

            // The same list is passed to every createUniqueIdentifier call in this loop. Nothing
            // here adds to it directly.
            List<String> identifierList = new ArrayList<>();
            for (DataColumn dataColumn : dataRowMetaData.getDataColumnList()) {
                boolean done = false;

                // The first step that applies sets done, and later steps are skipped for that
                // column.
                UserDefinedDataType columnType = dataColumn.getDataType();

                // convert and check if there is a column
                Identifier identifier = Identifier.TYPE.convert(Name.valueOf(dataColumn.getColumnName()));

                // reuse old config if the database type has changed but not the type builder
                if (columnMetaData.containsColumn(identifier) && columnMetaData.getDataTypeBuilder(identifier).getType()
                        == DataTypeBuilderType.DYNAMIC) {
                    // Step one: the column already exists with a dynamic type builder, and the
                    // type it resolves to equals the new column type. Its previous data type
                    // source is then kept.
                    final DynamicDataTypeBuilder typeBuilder = (DynamicDataTypeBuilder)
                            columnMetaData.getDataTypeBuilder(identifier);

                    if (columnType.equals(typeBuilder.getUserDefinedDataType(
                            context.getExternalAccessManager().getNodeResolver()))
                    ) {
                        final ColumnConfiguration config = ColumnConfiguration.createBuilder(dataColumn)
                                .setOwner((AbstractIDENode & IDENodeListener) table).build();
                        config.setColumnIdentifier(InternalIDEUtil.createUniqueIdentifier(config.getColumnName(),
                                identifierList));
                        config.setDataTypeSource(context, typeBuilder.getDatatypeSource(
                                context.getExternalAccessManager().getNodeResolver()));
                        newColumnConfigs.add(config);
                        done = true;
                    }
                }

                // UnrestrictedDataConstraint always has a corresponding type builder, so use the dynamic type
                if (!done && columnType.getConstraints() instanceof UnrestrictedDataConstraint) {
                    // Step two: for unrestricted types no data type source is set, and the
                    // configuration keeps what the builder gives it.
                    final ColumnConfiguration config = ColumnConfiguration.createBuilder(dataColumn)
                            .setOwner((AbstractIDENode & IDENodeListener) table).build();
                    config.setColumnIdentifier(InternalIDEUtil.createUniqueIdentifier(config.getColumnName(),
                            identifierList));
                    newColumnConfigs.add(config);
                    done = true;
                }

                // fall back to user-defined data types, if the database type cannot be found or handled
                if (!done) {
                    // get the user-defined data type node
                    UserDefinedDataIDENode typeNode =
                            (UserDefinedDataIDENode) findIDENode(context, dataTypeKeys.get(columnType));

                    // create the new column configuration
                    final ColumnConfiguration config = ColumnConfiguration.createBuilder(dataColumn)
                            .setOwner((AbstractIDENode & IDENodeListener) table).build();
                    // Step three: the source is the user-defined type node found through
                    // dataTypeKeys for this column type. Example: an existing column with an
                    // unchanged dynamic type takes step one, and a new unrestricted column takes
                    // step two.
                    config.setColumnIdentifier(InternalIDEUtil.createUniqueIdentifier(config.getColumnName(),
                            identifierList));

                    assert typeNode != null;
                    config.setDataTypeSource(context, typeNode);
                    newColumnConfigs.add(config);
                }
            }

            // replace column meta data in the node
            ColumnMetaData newColumnMetaData = new ColumnMetaData(newColumnConfigs);
            ((TableDefinitionNode) table).setColumnMetaData(context, newColumnMetaData);
            // If the node did not take over the new instance, that instance is killed, since
            // nothing else holds it.
            if (((TableDefinitionNode) table).getColumnMetaData() != newColumnMetaData) {
                newColumnMetaData.kill(context);
            }
        }
    }

    @Override
    @SneakyThrows
    public void undo(IDEContext context) {
        final AbstractIDENode table = findIDENode(context, nodeKey);
        assert table != null;

        // The import handler resolves references in the snapshot against the table's root node and
        // is closed once the metadata is rebuilt.
        try (PartialImportHandler importHandler = new PartialImportHandler(table.getRootNode(),
                context.getExternalAccessManager().getNodeResolver())) {
            // create a new ColumnMetaData object to set again
            ColumnMetaData newColumnMetaData = new ColumnMetaData(importHandler, (AbstractIDENode & IDENodeListener) table,
                    "persistent", persistentColumnData);

            // replace the current set of column configurations
            ((TableDefinitionNode) table).setColumnMetaData(context, newColumnMetaData);
            // Same handling as in execute: an instance the node did not adopt is killed.
            if (((TableDefinitionNode) table).getColumnMetaData() != newColumnMetaData) {
                newColumnMetaData.kill(context);
            }
        }
    }

}
