package com.calnolio.common.ide.nodes.tasks.analysis_services;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.olap.xmla.assl.DataType;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.VarCharDataConstraint;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.num.DecimalData;
import ln.base_data.num.FloatData;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.text.UnicodeData;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

/**
 * Converts the relational data model of the IDE into the ASSL objects of an Analysis Services data source view.
 */
public final class AnalysisServicesTaskUtil {

	private AnalysisServicesTaskUtil() {
		throw new AssertionError("snh: Don't use");
	}

	/**
	 * Converts a table definition to a SQL table of the given database schema; the table is named by the node's
	 * string form, which is the key callers use for it.
	 *
	 * @throws ScriptExecutionException if one of the column data types is not supported
	 */
	public static SQLTable createSqlTable(String schemaName, TableDefinitionNode table, NodeResolver nodeResolver)
			throws ScriptExecutionException {
		List<DataColumn> dataColumns = table.getDataColumns(nodeResolver);
		List<SQLTable.SQLColumn> sqlColumns = new ArrayList<>(dataColumns.size());
		for (DataColumn column : dataColumns) {
			// A single unsupported column type fails the whole table.
			DataType sqlDataType = getDataType(column.getDataType().getBaseDataType());
			DataConstraint constraints = column.getDataType().getConstraints();
			// only the length of texts and the primary key are taken over
			if (constraints instanceof VarCharDataConstraint) {
				sqlColumns.add(new SQLTable.SQLColumn(column.getColumnName(), sqlDataType,
						((VarCharDataConstraint) constraints).getLength(), column.isPrimaryKey()));
			} else {
				sqlColumns.add(new SQLTable.SQLColumn(column.getColumnName(), sqlDataType, column.isPrimaryKey()));
			}
		}
		// Columns keep the order of the table definition.
		return new SQLTable(schemaName, table.toString(), sqlColumns.toArray(new SQLTable.SQLColumn[0]));
	}

	/**
	 * Converts a table relation to a relationship between two of the given SQL tables (keyed by the table nodes'
	 * string forms); parent and child columns are paired by position.
	 */
	public static SQLTable.SQLTableRelationship createTableRelationship(JDBCTableRelationNode relationNode,
			NodeResolver nodeResolver, Map<String, SQLTable> sqlTables) {
		JDBCTableRelationNode.JDBCTableRelationship relationship = relationNode.getTableRelationship();
		// Both tables must already be in the map, stored under the same string form that
		// createSqlTable used as the table name.
		SQLTable fromTable = sqlTables.get(relationship.getParentTable(nodeResolver).toString());
		SQLTable toTable = sqlTables.get(relationship.getChildTable(nodeResolver).toString());

		List<SQLTable.SQLColumn> fromColumns = new ArrayList<>();
		for (JDBCTableRelationNode.ColumnContainer column : relationship.getParentColumns()) {
			// Columns are found by name, so the relation's column names must match the names in
			// the SQL tables.
			fromColumns.add(fromTable.getColumn(column.getColumn().stringValue()));
		}
		List<SQLTable.SQLColumn> toColumns = new ArrayList<>();
		for (JDBCTableRelationNode.ColumnContainer column : relationship.getChildColumns()) {
			toColumns.add(toTable.getColumn(column.getColumn().stringValue()));
		}
		// The two lists are paired by index, so they must have the same length and matching order.
		return new SQLTable.SQLTableRelationship(fromTable, fromColumns, toTable, toColumns);
	}

	/**
	 * Gets the Analysis Services data type equivalent to a data type.
	 *
	 * @throws ScriptExecutionException if the data type is not supported
	 */
	public static DataType getDataType(ln.base_data.DataType<?> dataType) throws ScriptExecutionException {
		// checked top to bottom on the NIL instance, so a type matching more than one branch gets the first
		Object nil = dataType.NIL();
		if (nil instanceof UnicodeData) {
			return DataType.WCHAR;
		} else if (nil instanceof Int64) {
			return DataType.LONG;
		} else if (nil instanceof Int32 || nil instanceof Int16 || nil instanceof Int8) {
			return DataType.INTEGER;
		} else if (nil instanceof FloatData) {
			return DataType.DOUBLE;
		} else if (nil instanceof DecimalData) {
			return DataType.DECIMAL;
		} else if (Util.equals(dataType, Date.TYPE) || Util.equals(dataType, DateTime.TYPE)) {
			return DataType.DATE;
		} else {
			throw new ScriptExecutionException(UITextBlock.textDE("Nicht unterst\u00fctzter Datentyp '%1' verwendet!")
					.param("%1", dataType.getUIName()).build());
		}
	}
}
