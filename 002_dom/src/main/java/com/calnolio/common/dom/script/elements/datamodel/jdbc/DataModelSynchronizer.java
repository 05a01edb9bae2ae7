package com.calnolio.common.dom.script.elements.datamodel.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;

/**
 * Brings a JDBC data model in line with the database of a connection: tables of the model that the
 * database lacks are deleted, the columns of the others are taken from the database, tables of the
 * database that the model lacks are added, the foreign keys between the model's tables become
 * relations, and example rows can be read from the tables.
 */
public class DataModelSynchronizer {

	private final DOMUIContext context;
	private final JDBCDataModelElement dataModel;
	private final JDBCDatabaseConfig config;
	private final JDBCConnection connection;

	public DataModelSynchronizer(DOMUIContext context, JDBCDataModelElement dataModel, JDBCDatabaseConfig config, JDBCConnection connection) {
		this.context = context;
		this.dataModel = dataModel;
		this.config = config;
		this.connection = connection;
	}

	/**
	 * Deletes the tables of the model that are not in the database.
	 */
	public void deleteTables(ProcessLogger logger) throws SQLException {
		// The tables are read into a list first, so deleting one does not disturb the loop.
		for (JDBCDataModelTableElement table : getTables()) {
			// Tables are matched against the database by their shown name.
			if (!connection.tableExists(table.toString())) {
				table.kill(context);
				logger.logInfo(UIText.textDE("Tabelle '%1' gelöscht").param("%1", Text.safeValueOf(table.toString())).build());
			}
		}
	}

	/**
	 * Takes the columns (with their primary key) of the tables the database has.
	 */
	public void synchronizeExistingTables(ProcessLogger logger) throws SQLException {
		for (JDBCDataModelTableElement table : getTables()) {
			if (connection.tableExists(table.toString())) {
				table.updateColumns(context, connection.getDataRowMetaData(table.toString()));
				logger.logInfo(UIText.textDE("Tabelle '%1' synchronisiert").param("%1", Text.safeValueOf(table.toString())).build());
			}
		}
	}

	/**
	 * Adds the tables of the database's catalog and schema that the model lacks.
	 */
	public void addTables(ProcessLogger logger) throws SQLException {
		Set<String> modelTables = getTableNames();
		List<String> databaseTables = new ArrayList<>();
		// Only tables of the configured catalog and schema are listed.
		JDBCResultSet resultSet = connection.getTablesAsResultSet(config.getCatalogName(), config.getSchemaName());
		try {
			// One row is refilled for each result; only the name is kept from it.
			MutableInputDataRow row = new MutableInputDataRow(JDBCConstants.META_DATA_TABLES);
			while (resultSet.next()) {
				resultSet.fillDataRow(row);
				databaseTables.add(row.getString("TABLE_NAME"));
			}
		} finally {
			resultSet.close();
		}
		// The metadata of new tables is only read once the table list is closed.
		for (String tableName : databaseTables) {
			// Empty names are skipped. Adding to the name set also catches a name the database
			// lists twice.
			if (!StringUtil.isEmpty(tableName) && modelTables.add(tableName)) {
				dataModel.addTable(context, tableName, connection.getDataRowMetaData(tableName));
				logger.logInfo(UIText.textDE("Tabelle '%1' hinzugefügt").param("%1", Text.safeValueOf(tableName)).build());
			}
		}
	}

	/**
	 * Adds a relation for each foreign key between two tables of the model that has none of its
	 * name yet.
	 */
	public void addTableRelations(ProcessLogger logger) throws SQLException {
		// Kept in tree order. Of two tables with the same name, the later one is used.
		Map<String, JDBCDataModelTableElement> tables = new LinkedHashMap<>();
		for (JDBCDataModelTableElement table : getTables()) {
			tables.put(table.toString(), table);
		}
		Set<String> relationNames = new HashSet<>();
		for (JDBCTableRelationElement relation : IteratorUtil.buildList(
		        new IteratorUtil.ClassFilterIterator<>(dataModel.getTreeIterator(), JDBCTableRelationElement.class))) {
			relationNames.add(relation.toString());
		}

		for (JDBCDataModelTableElement parentTable : tables.values()) {
			// foreign key name -> its rows (child table and the column pairs in key order)
			Map<String, List<MutableInputDataRow>> keys = new LinkedHashMap<>();
			JDBCResultSet resultSet = connection.getExportedKeysAsResultSet(config.getCatalogName(), config.getSchemaName(), parentTable.toString());
			try {
				while (resultSet.next()) {
					// A new row for each result, since the rows are kept in the key lists.
					MutableInputDataRow row = new MutableInputDataRow(JDBCConstants.META_DATA_EXPORTED_KEYS);
					resultSet.fillDataRow(row);
					String keyName = row.getString("FK_NAME");
					if (StringUtil.isEmpty(keyName)) {
						// An unnamed key is named after both tables, e.g. ORDERS_CUSTOMER for a
						// key from ORDERS to CUSTOMER.
						keyName = row.getString("FKTABLE_NAME") + '_' + parentTable;
					}
					keys.computeIfAbsent(keyName, name -> new ArrayList<>()).add(row);
				}
			} finally {
				resultSet.close();
			}
			for (Map.Entry<String, List<MutableInputDataRow>> key : keys.entrySet()) {
				JDBCDataModelTableElement childTable = tables.get(key.getValue().get(0).getString("FKTABLE_NAME"));
				// A key whose child table is not in the model is skipped without taking its name.
				// Otherwise adding the name skips later keys of the same name, also under other
				// parent tables.
				if (childTable == null || !relationNames.add(key.getKey())) {
					continue;
				}
				// Puts the column pairs in the order of the key, e.g. KEY_SEQ 2, 1 becomes 1, 2.
				key.getValue().sort((a, b) -> Integer.compare(a.getInt("KEY_SEQ"), b.getInt("KEY_SEQ")));
				addRelation(key.getKey(), parentTable, childTable, key.getValue());
				logger.logInfo(UIText.textDE("Tabellenbeziehung '%1' hinzugefügt").param("%1", Text.safeValueOf(key.getKey())).build());
			}
		}
	}

	private void addRelation(String name, JDBCDataModelTableElement parentTable, JDBCDataModelTableElement childTable, List<MutableInputDataRow> columnRows) {
		JDBCTableRelationElement relation = new JDBCTableRelationElement();
		// The label is set in the language selected in the current root.
		relation.addAttributeMapValue(context, "label", context.getCurrentDOMSection().getCurrentDOMRoot().getSelectedLanguage().getID(), name);
		// The relation is added before its tables and columns are set; nodeChanged at the end
		// reports them.
		dataModel.addChild(context, relation);
		JDBCTableRelationElement.JDBCTableRelationship relationship = relation.getTableRelationship();
		relationship.setParentTable(context, parentTable);
		relationship.setChildTable(context, childTable);
		for (MutableInputDataRow row : columnRows) {
			// The child column also names the container.
			JDBCTableRelationElement.ColumnContainer column = new JDBCTableRelationElement.ColumnContainer(row.getString("FKCOLUMN_NAME"));
			column.setParentColumn(row.getString("PKCOLUMN_NAME"));
			column.setChildColumn(row.getString("FKCOLUMN_NAME"));
			relationship.getColumns().add(column);
		}
		relation.nodeChanged(context);
	}

	/**
	 * Replaces the example rows of each table the database has by its first rows.
	 *
	 * @param rowCount the number of rows read per table at most
	 */
	public void loadExampleData(ProcessLogger logger, int rowCount) throws SQLException {
		for (JDBCDataModelTableElement table : getTables()) {
			if (!connection.tableExists(table.toString())) {
				continue;
			}
			// Cleared before the query, so a failing query leaves the table without example rows.
			table.clearExampleData();
			String schema = config.getSchemaName();
			// The schema prefix is only added when one is configured. Both names go through
			// quoteIdentifier.
			String query = "SELECT * FROM " + (StringUtil.isEmpty(schema) ? "" : JDBCConstants.quoteIdentifier(schema) + '.')
			        + JDBCConstants.quoteIdentifier(table.toString());
			DataRowMetaData metaData = table.getMetaData();
			int count = 0;
			JDBCResultSet resultSet = connection.executeQuery(logger, QueryContext.create(query));
			try {
				// The limit is checked first, so no row past it is fetched. For example, rowCount
				// 5 on a table of 3 rows reads and logs 3, and rowCount 0 reads none.
				while (count < rowCount && resultSet.next()) {
					// Rows take the model's column layout, not the result's.
					MutableInputDataRow row = new MutableInputDataRow(metaData);
					resultSet.fillDataRow(row);
					table.addExampleDataRow(row);
					count++;
				}
			} finally {
				resultSet.close();
			}
			table.nodeChanged(context);
			logger.logInfo(UIText.textDE("%1 Beispieldatensätze für Tabelle '%2' eingelesen").param("%1", count)
			        .param("%2", Text.safeValueOf(table.toString())).build());
		}
	}

	private List<JDBCDataModelTableElement> getTables() {
		return IteratorUtil.buildList(new IteratorUtil.ClassFilterIterator<AbstractDOMNode, JDBCDataModelTableElement>(dataModel.getTreeIterator(),
		        JDBCDataModelTableElement.class));
	}

	private Set<String> getTableNames() {
		Set<String> names = new HashSet<>();
		for (JDBCDataModelTableElement table : getTables()) {
			names.add(table.toString());
		}
		return names;
	}
}
