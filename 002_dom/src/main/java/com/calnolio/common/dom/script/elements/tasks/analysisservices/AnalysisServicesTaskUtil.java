package com.calnolio.common.dom.script.elements.tasks.analysisservices;

import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCTableRelationElement;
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
 * Utility methods for all analysis services tasks.
 *
 */
public class AnalysisServicesTaskUtil {
	/**
	 * Converts a JDBCDataModelTableElement to a SQLTable.
	 * 
	 * @param databaseID the name of the database
	 * @param table the data model table to convert
	 * @return an equivalent SQLTable object
	 * @throws ScriptExecutionException if one of the column data types is not supported
	 */
	static SQLTable toSQLTable(String databaseID, JDBCDataModelTableElement table) throws ScriptExecutionException {
		List<DataColumn> dataColumns = table.getDataColumns();
		List<SQLTable.SQLColumn> sqlColumns = new ArrayList<>(dataColumns.size());
		
		for (DataColumn dbColIt : dataColumns) {
			// getDataType never returns null; it throws for unsupported types, so the skip below
			// is not reached and one unsupported column aborts the whole conversion.
			DataType sqlDataType = getDataType(dbColIt.getDataType().getBaseDataType());
			if (sqlDataType == null) {
				continue; // ignore not supported columns
			}
			DataConstraint constraints = dbColIt.getDataType().getConstraints();
			
			// we don't support the constraints at the moment. Only create Columns with size(Strings)/primaryKey
			if (constraints instanceof VarCharDataConstraint) {
				sqlColumns.add(new SQLTable.SQLColumn(dbColIt.getColumnName(), sqlDataType, ((VarCharDataConstraint)constraints).getLength(), dbColIt.isPrimaryKey()));
			} 
			else {
				sqlColumns.add(new SQLTable.SQLColumn(dbColIt.getColumnName(), sqlDataType, dbColIt.isPrimaryKey()));
			}
		}
		
		// The table's toString value serves as the table name, so it must match the keys callers
		// use in sqlTables.
		return new SQLTable(databaseID, table.toString(), sqlColumns.toArray(new SQLTable.SQLColumn[sqlColumns.size()]));
	}
	
	/**
	 * Converts a JDBCTableRelationElement to a SQLTableRelationship.
	 * 
	 * @param relation the relation to convert
	 * @param sqlTables a map of table IDs to SQLTable objects that should be included in this relationship
	 * @return an equivalent SQLTableRelationship object. All columns and tables referred to in the relationship should exist in sqlTables.
	 */
	static SQLTable.SQLTableRelationship toSQLTableRelationship(JDBCTableRelationElement relation, Map<String, SQLTable> sqlTables) {
		JDBCTableRelationElement.JDBCTableRelationship rel = relation.getTableRelationship();
		// Tables are looked up by toString of the parent and child; a table absent from the map
		// gives null and a NullPointerException when its columns are read.
		SQLTable fromTable = sqlTables.get(rel.getParentTable().toString());
		SQLTable toTable = sqlTables.get(rel.getChildTable().toString());
		List<JDBCTableRelationElement.ColumnContainer> columns = rel.getColumns();
		
		List<SQLTable.SQLColumn> fromTableColumns = new ArrayList<>(columns.size());
		List<SQLTable.SQLColumn> toTableColumns = new ArrayList<>(columns.size());
		// Parent and child columns are added in pairs, so both lists keep the same length and
		// order, position i on one side matching position i on the other.
		for (JDBCTableRelationElement.ColumnContainer colComb : columns) {
			fromTableColumns.add(fromTable.getColumn(colComb.getParentColumn()));
			toTableColumns.add(toTable.getColumn(colComb.getChildColumn()));
		}
		
		return new SQLTable.SQLTableRelationship(fromTable, fromTableColumns, toTable, toTableColumns);
	}
	
	/**
	 * Gets the MS analysis services data type equivalent to a LISA data type
	 * @param dataType the LISA data type to convert
	 * @return the MS analysis services equivalent to a LISA data type.
	 * @throws ScriptExecutionException if the data type is not supported
	 */
	public static DataType getDataType(ln.base_data.DataType dataType) throws ScriptExecutionException {
		// The order matters: type checks run top to bottom on the NIL instance, so a type matching
		// more than one branch gets the first one.
		if (dataType.NIL() instanceof UnicodeData) {
			return DataType.WCHAR;
		}
		else if (dataType.NIL() instanceof Int64) {
			return DataType.LONG;
		}
		else if (dataType.NIL() instanceof Int32 || dataType.NIL() instanceof Int16 || dataType.NIL() instanceof Int8) {
			return DataType.INTEGER;
		}
		else if (dataType.NIL() instanceof FloatData) {
			return DataType.DOUBLE;
		}
		else if (dataType.NIL() instanceof DecimalData) {
			return DataType.DECIMAL;
		}
		else if (Util.equals(dataType, Date.TYPE) || Util.equals(dataType, DateTime.TYPE)) {
			return DataType.DATE;
		}
		else {
			throw new ScriptExecutionException(UITextBlock.textDE("Nicht unterstützter Datentyp '%1' verwendet!").param("%1", dataType.getUIName()).build());
		}
	}
	
	private AnalysisServicesTaskUtil() {
		// Prevents instantiation even through reflection; the class holds only static helpers.
		throw new AssertionError("snh: Don't use");
	}
}
