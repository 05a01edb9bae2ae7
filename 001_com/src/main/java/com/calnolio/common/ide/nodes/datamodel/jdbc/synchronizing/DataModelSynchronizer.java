package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.DeleteNodesAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelTableNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.constraints.UnrestrictedDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.Nullable;

/**
 * Brings a JDBC data model in line with the database of a connection: tables of the model that the
 * database lacks are removed, the columns of the others are taken from the database, tables of the
 * database that the model lacks are added, the foreign keys between the model's tables become
 * relations (new tables also get the database's indexes), and example rows can be read from the
 * tables. The changes are collected as actions and applied together, as one undoable step, by
 * {@link #finish()}.
 */
public class DataModelSynchronizer {

	private final IDEContext context;
	private final JDBCDataModelNode dataModelNode;
	/**
	 * config and connection are null only for a synchronizer from createForSimpleTableCreation.
	 * Every method that touches the database then throws IllegalStateException.
	 */
	@Nullable
	private final JDBCDatabaseConfig config;
	@Nullable
	private final JDBCConnection connection;

	/**
	 * Nothing in the project changes until finish() runs. The collected actions address nodes by
	 * key, including nodes still to be created.
	 */
	private final CompoundAction actions = new CompoundAction();
	/**
	 * The tables of the model after the collected changes, by name: the existing ones that are
	 * kept and the ones to be created.
	 */
	private final Map<String, DashboardDataKey> tableKeysByName = new LinkedHashMap<>();
	/**
	 * The tables of the model that are JDBC data model tables (and so can hold example data).
	 */
	private final Set<String> exampleDataTables = new HashSet<>();
	/**
	 * The nodes of the restricted column data types, existing or to be created.
	 */
	private final Map<UserDefinedDataType, DashboardDataKey> dataTypeKeys = new HashMap<>();

	public DataModelSynchronizer(IDEContext context, JDBCDataModelNode dataModelNode, @Nullable JDBCDatabaseConfig config,
			@Nullable JDBCConnection connection) {
		this.context = context;
		this.dataModelNode = dataModelNode;
		this.config = config;
		this.connection = connection;

		// Tables whose reference no longer resolves are skipped. If two tables share a name, the
		// later one keeps the name's entry.
		for (TableDefinitionNode table : getModelTables()) {
			String name = table.getName().stringValue();
			tableKeysByName.put(name, table.createDashboardDataKey());
			if (table instanceof JDBCDataModelTableNode) {
				exampleDataTables.add(name);
			}
		}
	}

	/**
	 * A synchronizer without database, for adding tables of a known structure to the model.
	 */
	public static DataModelSynchronizer createForSimpleTableCreation(IDEContext context, JDBCDataModelNode dataModelNode) {
		return new DataModelSynchronizer(context, dataModelNode, null, null);
	}

	/**
	 * Adds a table with the columns of the structure to the model.
	 */
	public void addTable(String tableName, DataRowMetaData metaData) {
		// The data types come first, so the table creator finds their keys in dataTypeKeys.
		addDataTypes(metaData);
		TableNodeCreator<?> creator = TableNodeCreator.createTableNode(dataTypeKeys, tableName, metaData);
		DashboardDataKey dataModelKey = dataModelNode.createDashboardDataKey();
		actions.addAction(new CreateNodeAction(dataModelKey, creator, false, false));
		// The key of the table still to be created. It lets later actions (indexes, relations,
		// example data) refer to the table before finish() creates it.
		tableKeysByName.put(tableName, creator.createNodeKey(context, dataModelKey));
		// A table added here always counts as able to hold example data.
		exampleDataTables.add(tableName);
	}

	/**
	 * Removes the tables of the model that are not in the database. Tables placed below the data
	 * model are deleted; tables placed elsewhere are only taken out of the model.
	 */
	public void deleteTables(ProcessLogger logger) throws SQLException, UserAbortedException {
		NodeResolver nodeResolver = getNodeResolver();
		List<AbstractIDENode> tablesToDelete = new ArrayList<>();
		for (NodeReferenceComplexProperty<TableDefinitionNode> property : new ArrayList<>(dataModelNode.getDataModelTables())) {
			TableDefinitionNode table = property.getNode(nodeResolver);
			if (table == null) {
				continue;
			}
			String name = table.getName().stringValue();
			if (!getConnection().tableExists(name)) {
				// Only tables placed below the data model are deleted. A table placed elsewhere
				// loses only its reference in the model.
				if (table.getParent() == dataModelNode) {
					tablesToDelete.add((AbstractIDENode) table);
				} else {
					actions.addAction(new RemoveComplexListRowAction<>(dataModelNode, JDBCDataModelNode.PROPERTY_DATA_MODEL_TABLES, property));
				}
				// Dropping the name here makes the later steps (columns, relations, example data)
				// skip the table.
				tableKeysByName.remove(name);
				exampleDataTables.remove(name);
				logger.logInfo(UIText.textDE("Tabelle '%1' gelöscht").param("%1", Text.safeValueOf(name)).build());
			}
		}
		// All deleted tables go into one action.
		if (!tablesToDelete.isEmpty()) {
			actions.addAction(new DeleteNodesAction(tablesToDelete));
		}
	}

	/**
	 * Takes the columns (with their primary key) of the model's tables from the database.
	 */
	public void synchronizeExistingTables(ProcessLogger logger) throws SQLException, UserAbortedException {
		for (TableDefinitionNode table : getModelTables()) {
			String name = table.getName().stringValue();
			// getModelTables still returns tables that deleteTables removed, because its actions
			// are not applied yet. The map check skips them.
			if (tableKeysByName.containsKey(name) && getConnection().tableExists(name)) {
				DataRowMetaData metaData = getConnection().getDataRowMetaData(name);
				// Registers the column data types before SyncColumnsAction is given dataTypeKeys.
				addDataTypes(metaData);
				actions.addAction(new SyncColumnsAction<>(table, metaData, dataTypeKeys));
				logger.logInfo(UIText.textDE("Tabelle '%1' synchronisiert").param("%1", Text.safeValueOf(name)).build());
			}
		}
	}

	/**
	 * Adds the tables of the database's catalog and schema that the model lacks.
	 */
	public void addTables(ProcessLogger logger) throws SQLException, UserAbortedException {
		List<String> databaseTables = new ArrayList<>();
		// All names are read, and the result set is closed, before any further metadata query is
		// sent on the connection.
		JDBCResultSet resultSet = getConnection().getTablesAsResultSet(getConfig().getCatalogName(), getConfig().getSchemaName());
		try {
			MutableInputDataRow row = new MutableInputDataRow(JDBCConstants.META_DATA_TABLES);
			while (resultSet.next()) {
				resultSet.fillDataRow(row);
				databaseTables.add(row.getString("TABLE_NAME"));
			}
		} finally {
			resultSet.close();
		}
		for (String tableName : databaseTables) {
			// findTableName ignores case, so a database table whose name differs from a model
			// table only in case is not added again. Empty names are skipped.
			if (!StringUtil.isEmpty(tableName) && findTableName(tableName) == null) {
				DataRowMetaData metaData = getConnection().getDataRowMetaData(tableName);
				addTable(tableName, metaData);
				// Must follow addTable, because the indexes are created under the table key that
				// addTable stores.
				addTableIndexes(tableName, metaData);
				logger.logInfo(UIText.textDE("Tabelle '%1' hinzugefügt").param("%1", Text.safeValueOf(tableName)).build());
			}
		}
	}

	/**
	 * Gives the new table the indexes the database table has, except the one of its primary key,
	 * which the columns already define.
	 */
	private void addTableIndexes(String tableName, DataRowMetaData metaData) throws SQLException {
		Set<String> primaryKeyColumns = new HashSet<>();
		for (DataColumn column : metaData.getDataColumnList()) {
			if (column.isPrimaryKey()) {
				primaryKeyColumns.add(column.getColumnName());
			}
		}

		// index name -> its definition and its column names, in the order of the index columns
		Map<String, TableIndexDefinition> indexes = new LinkedHashMap<>();
		Map<String, Set<String>> indexColumns = new HashMap<>();
		JDBCResultSet resultSet = getConnection().getIndexInfoAsResultSet(getConfig().getCatalogName(), getConfig().getSchemaName(), tableName);
		try {
			MutableInputDataRow row = new MutableInputDataRow(JDBCConstants.META_DATA_INDEX_INFO);
			while (resultSet.next()) {
				resultSet.fillDataRow(row);
				String indexName = row.getString("INDEX_NAME");
				String columnName = row.getString("COLUMN_NAME");
				// Rows of the table's statistics name no index.
				if (StringUtil.isEmpty(indexName) || StringUtil.isEmpty(columnName)) {
					continue;
				}
				// Only NON_UNIQUE equal to Bool.TRUE makes an index non-unique. Any other value,
				// null included, counts as unique.
				boolean unique = !Bool.TRUE.equals(row.getData("NON_UNIQUE"));
				// The uniqueness is taken from the first row of each index.
				indexes.computeIfAbsent(indexName, name -> new TableIndexDefinition(name, unique))
						.addIndexColumn(columnName, "D".equals(row.getString("ASC_OR_DESC")));
				indexColumns.computeIfAbsent(indexName, name -> new HashSet<>()).add(columnName);
			}
		} finally {
			resultSet.close();
		}

		DashboardDataKey tableKey = tableKeysByName.get(tableName);
		for (TableIndexDefinition index : indexes.values()) {
			// Compares sets, so column order is ignored. A unique index on (b, a) is skipped for a
			// primary key (a, b). A non-unique index on the same columns is kept. With no primary
			// key the set is empty, so no index matches it.
			if (index.isUnique() && indexColumns.get(index.getName()).equals(primaryKeyColumns)) {
				continue;
			}
			actions.addAction(new CreateNodeAction(tableKey, TableIndexNodeCreator.createIndexNode(index), false, false));
		}
	}

	/**
	 * Makes each foreign key between two tables of the model a relation of the key's name: a new
	 * one, or the existing relation of that name takes the key's tables and columns.
	 */
	public void addTableRelations(ProcessLogger logger) throws SQLException, UserAbortedException {
		NodeResolver nodeResolver = getNodeResolver();
		// New relations are added to this map too, so a second key of the same name updates the
		// new relation instead of creating it twice.
		Map<String, DashboardDataKey> relationKeysByName = new HashMap<>();
		for (NodeReferenceComplexProperty<JDBCTableRelationNode> property : dataModelNode.getDataModelTableRelations()) {
			JDBCTableRelationNode relation = property.getNode(nodeResolver);
			if (relation != null) {
				relationKeysByName.put(relation.getName().stringValue(), relation.createDashboardDataKey());
			}
		}

		DashboardDataKey dataModelKey = dataModelNode.createDashboardDataKey();
		for (String parentTable : new ArrayList<>(tableKeysByName.keySet())) {
			// foreign key name -> its rows (child table and the column pairs)
			Map<String, List<MutableInputDataRow>> keys = new LinkedHashMap<>();
			JDBCResultSet resultSet = getConnection().getExportedKeysAsResultSet(getConfig().getCatalogName(), getConfig().getSchemaName(), parentTable);
			try {
				while (resultSet.next()) {
					// A new row is created for each result row, because the rows are kept per key.
					// A single reused row would be overwritten.
					MutableInputDataRow row = new MutableInputDataRow(JDBCConstants.META_DATA_EXPORTED_KEYS);
					resultSet.fillDataRow(row);
					String keyName = row.getString("FK_NAME");
					if (StringUtil.isEmpty(keyName)) {
						// Fallback name: child table "ORDERS" and parent table "CUSTOMER" give
						// "ORDERS_CUSTOMER".
						keyName = row.getString("FKTABLE_NAME") + '_' + parentTable;
					}
					keys.computeIfAbsent(keyName, name -> new ArrayList<>()).add(row);
				}
			} finally {
				resultSet.close();
			}

			for (Map.Entry<String, List<MutableInputDataRow>> key : keys.entrySet()) {
				// The child table must be in the model, possibly under a name that differs in
				// case. Keys to other tables are skipped.
				String childTable = findTableName(key.getValue().get(0).getString("FKTABLE_NAME"));
				if (childTable == null) {
					continue;
				}
				List<MutableInputDataRow> rows = key.getValue();
				// Sorting by KEY_SEQ lines up parent and child columns by their position in the
				// key.
				rows.sort((a, b) -> Integer.compare(a.getInt("KEY_SEQ"), b.getInt("KEY_SEQ")));
				List<JDBCTableRelationNode.ColumnContainer> parentColumns = new ArrayList<>();
				List<JDBCTableRelationNode.ColumnContainer> childColumns = new ArrayList<>();
				for (MutableInputDataRow row : rows) {
					parentColumns.add(new JDBCTableRelationNode.ColumnContainer(Name.valueOf(row.getString("PKCOLUMN_NAME"))));
					childColumns.add(new JDBCTableRelationNode.ColumnContainer(Name.valueOf(row.getString("FKCOLUMN_NAME"))));
				}

				String relationName = key.getKey();
				DashboardDataKey relationKey = relationKeysByName.get(relationName);
				if (relationKey == null) {
					TableRelationNodeCreator creator = TableRelationNodeCreator.createRelationNode(relationName, parentTable, childTable,
							tableKeysByName, dataModelNode);
					actions.addAction(new CreateNodeAction(dataModelKey, creator, false, false));
					relationKey = creator.createNodeKey(context, dataModelKey);
					relationKeysByName.put(relationName, relationKey);
					logger.logInfo(UIText.textDE("Tabellenbeziehung '%1' hinzugefügt").param("%1", Text.safeValueOf(relationName)).build());
				} else {
					actions.addAction(new RelationTablesAction(relationKey, parentTable, childTable, tableKeysByName));
					logger.logInfo(UIText.textDE("Tabellenbeziehung '%1' synchronisiert").param("%1", Text.safeValueOf(relationName)).build());
				}
				// The columns are set for new and existing relations alike.
				actions.addAction(new RelationColumnsAction(relationKey, parentColumns, childColumns));
			}
		}
	}

	/**
	 * Replaces the example rows of each table of the model that the database has by its first
	 * rows.
	 *
	 * @param rowCount the number of rows read per table at most
	 */
	public void loadExampleData(ProcessLogger logger, int rowCount) throws SQLException, UserAbortedException {
		String schema = getConfig().getSchemaName();
		for (Map.Entry<String, DashboardDataKey> table : tableKeysByName.entrySet()) {
			String name = table.getKey();
			if (!exampleDataTables.contains(name) || !getConnection().tableExists(name)) {
				continue;
			}
			// Only the schema qualifies the table. The catalog is not used in the query.
			String query = "SELECT * FROM " + (StringUtil.isEmpty(schema) ? "" : JDBCConstants.quoteIdentifier(schema) + '.')
					+ JDBCConstants.quoteIdentifier(name);
			List<InputDataRow> rows = new ArrayList<>();
			JDBCResultSet resultSet = getConnection().executeQuery(logger, QueryContext.create(query));
			try {
				// Stops after rowCount rows. With rowCount zero or below no row is read, and the
				// table's example data is still replaced by an empty list.
				while (rows.size() < rowCount && resultSet.next()) {
					// A new row is created for each result row, because the rows are kept. Its
					// structure is taken from the query's result.
					MutableInputDataRow row = new MutableInputDataRow(resultSet.getDataRowMetaData());
					resultSet.fillDataRow(row);
					rows.add(row);
				}
			} finally {
				resultSet.close();
			}
			actions.addAction(new ExampleDataAction(table.getValue(), rows));
			logger.logInfo(UIText.textDE("%1 Beispieldatensätze für Tabelle '%2' eingelesen").param("%1", rows.size())
					.param("%2", Text.safeValueOf(name)).build());
		}
	}

	/**
	 * Applies the collected changes as one action; nothing happens when there are none.
	 */
	public void finish() {
		if (!actions.isEmpty()) {
			context.getActionHandler().executeAction(context, actions);
		}
	}

	/**
	 * Makes sure each restricted column data type of the structure has a data type node: an
	 * existing one of the project with the same type, or a new one in the data model's package.
	 * Unrestricted types need none.
	 */
	private void addDataTypes(DataRowMetaData metaData) {
		for (DataColumn column : metaData.getDataColumnList()) {
			UserDefinedDataType dataType = column.getDataType();
			// Types already mapped are skipped, so each type gets at most one node per
			// synchronizer, even across tables.
			if (dataType.getConstraints() instanceof UnrestrictedDataConstraint || dataTypeKeys.containsKey(dataType)) {
				continue;
			}
			UserDefinedDataIDENode existing = findDataTypeNode(dataType);
			if (existing != null) {
				dataTypeKeys.put(dataType, existing.createDashboardDataKey());
			} else {
				PackageNode packageNode = dataModelNode.getPackageNode();
				DashboardDataKey packageKey = packageNode.createDashboardDataKey();
				UserDefinedDataTypeNodeCreator creator = new UserDefinedDataTypeNodeCreator(dataType, packageNode);
				actions.addAction(new CreateNodeAction(packageKey, creator, false, false));
				dataTypeKeys.put(dataType, creator.createNodeKey(context, packageKey));
			}
		}
	}

	@Nullable
	private UserDefinedDataIDENode findDataTypeNode(UserDefinedDataType dataType) {
		// Searches the whole project tree, and the first match wins. Nodes from pending create
		// actions are not in the tree yet, so dataTypeKeys is checked first.
		Iterator<IDENode> nodes = IDENode.getTreeIterator(dataModelNode.getRootNode());
		while (nodes.hasNext()) {
			IDENode node = nodes.next();
			if (node instanceof UserDefinedDataIDENode && dataType.equals(((UserDefinedDataIDENode) node).getUserDefinedDataType())) {
				return (UserDefinedDataIDENode) node;
			}
		}
		return null;
	}

	/**
	 * The name under which the model holds the database table: the same name, or the same name in
	 * other case; null if the model has no such table.
	 */
	@Nullable
	private String findTableName(@Nullable String databaseTableName) {
		if (databaseTableName == null) {
			return null;
		}
		// An exact match comes before a case-insensitive one. Among case variants, the first in
		// the map's order wins.
		if (tableKeysByName.containsKey(databaseTableName)) {
			return databaseTableName;
		}
		for (String name : tableKeysByName.keySet()) {
			if (name.equalsIgnoreCase(databaseTableName)) {
				return name;
			}
		}
		return null;
	}

	private List<TableDefinitionNode> getModelTables() {
		NodeResolver nodeResolver = getNodeResolver();
		List<TableDefinitionNode> tables = new ArrayList<>();
		for (NodeReferenceComplexProperty<TableDefinitionNode> property : dataModelNode.getDataModelTables()) {
			TableDefinitionNode table = property.getNode(nodeResolver);
			if (table != null) {
				tables.add(table);
			}
		}
		return tables;
	}

	private NodeResolver getNodeResolver() {
		return context.getExternalAccessManager().getNodeResolver();
	}

	/**
	 * The database work needs the connection a synchronizer for simple table creation lacks.
	 */
	private JDBCConnection getConnection() {
		if (connection == null) {
			throw new IllegalStateException("no database connection");
		}
		return connection;
	}

	private JDBCDatabaseConfig getConfig() {
		if (config == null) {
			throw new IllegalStateException("no database configuration");
		}
		return config;
	}
}
