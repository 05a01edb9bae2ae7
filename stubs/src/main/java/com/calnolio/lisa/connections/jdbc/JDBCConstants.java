package com.calnolio.lisa.connections.jdbc;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import ln.base_data.DataType;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.JDBCConstants}.
 * <p>
 * The columns of the database descriptions that {@link java.sql.DatabaseMetaData} gives (tables, columns, exported
 * keys, indexes, types), named as there, and the quoting of SQL identifiers.
 */
public final class JDBCConstants {
	private JDBCConstants() {
	}

	/** The columns of {@link java.sql.DatabaseMetaData#getTables}. */
	public static final DataRowMetaData META_DATA_TABLES = meta("TABLE_CAT", VarChar.TYPE, "TABLE_SCHEM", VarChar.TYPE,
			"TABLE_NAME", VarChar.TYPE, "TABLE_TYPE", VarChar.TYPE, "REMARKS", VarChar.TYPE);

	/** The columns of {@link java.sql.DatabaseMetaData#getColumns}. */
	public static final DataRowMetaData META_DATA_COLUMNS = meta("TABLE_CAT", VarChar.TYPE, "TABLE_SCHEM",
			VarChar.TYPE, "TABLE_NAME", VarChar.TYPE, "COLUMN_NAME", VarChar.TYPE, "DATA_TYPE", Int32.TYPE,
			"TYPE_NAME", VarChar.TYPE, "COLUMN_SIZE", Int32.TYPE, "DECIMAL_DIGITS", Int32.TYPE, "NUM_PREC_RADIX",
			Int32.TYPE, "NULLABLE", Int32.TYPE, "REMARKS", VarChar.TYPE, "COLUMN_DEF", VarChar.TYPE,
			"CHAR_OCTET_LENGTH", Int32.TYPE, "ORDINAL_POSITION", Int32.TYPE, "IS_NULLABLE", VarChar.TYPE);

	/** The columns of {@link java.sql.DatabaseMetaData#getExportedKeys}. */
	public static final DataRowMetaData META_DATA_EXPORTED_KEYS = meta("PKTABLE_CAT", VarChar.TYPE, "PKTABLE_SCHEM",
			VarChar.TYPE, "PKTABLE_NAME", VarChar.TYPE, "PKCOLUMN_NAME", VarChar.TYPE, "FKTABLE_CAT", VarChar.TYPE,
			"FKTABLE_SCHEM", VarChar.TYPE, "FKTABLE_NAME", VarChar.TYPE, "FKCOLUMN_NAME", VarChar.TYPE, "KEY_SEQ",
			Int16.TYPE, "UPDATE_RULE", Int16.TYPE, "DELETE_RULE", Int16.TYPE, "FK_NAME", VarChar.TYPE, "PK_NAME",
			VarChar.TYPE, "DEFERRABILITY", Int16.TYPE);

	/** The columns of {@link java.sql.DatabaseMetaData#getIndexInfo}. */
	public static final DataRowMetaData META_DATA_INDEX_INFO = meta("TABLE_CAT", VarChar.TYPE, "TABLE_SCHEM",
			VarChar.TYPE, "TABLE_NAME", VarChar.TYPE, "NON_UNIQUE", Bool.TYPE, "INDEX_QUALIFIER", VarChar.TYPE,
			"INDEX_NAME", VarChar.TYPE, "TYPE", Int16.TYPE, "ORDINAL_POSITION", Int16.TYPE, "COLUMN_NAME", VarChar.TYPE,
			"ASC_OR_DESC", VarChar.TYPE);

	/** The columns of {@link java.sql.DatabaseMetaData#getTypeInfo}. */
	public static final DataRowMetaData META_DATA_TYPES = meta("TYPE_NAME", VarChar.TYPE, "DATA_TYPE", Int32.TYPE,
			"PRECISION", Int32.TYPE, "LITERAL_PREFIX", VarChar.TYPE, "LITERAL_SUFFIX", VarChar.TYPE, "CREATE_PARAMS",
			VarChar.TYPE, "NULLABLE", Int16.TYPE, "CASE_SENSITIVE", Bool.TYPE, "SEARCHABLE", Int16.TYPE,
			"UNSIGNED_ATTRIBUTE", Bool.TYPE, "FIXED_PREC_SCALE", Bool.TYPE, "AUTO_INCREMENT", Bool.TYPE,
			"LOCAL_TYPE_NAME", VarChar.TYPE, "MINIMUM_SCALE", Int16.TYPE, "MAXIMUM_SCALE", Int16.TYPE,
			"NUM_PREC_RADIX", Int32.TYPE);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static DataRowMetaData meta(Object... namesAndTypes) {
		List<DataColumn> columns = new ArrayList<>();
		for (int i = 0; i < namesAndTypes.length; i += 2) {
			columns.add(new DataColumn((String) namesAndTypes[i],
					UserDefinedDataType.valueOf((DataType) namesAndTypes[i + 1])));
		}
		return new DataRowMetaData(columns);
	}

	/** @return the identifier in double quotes, inner double quotes doubled: {@code a"b} gives {@code "a""b"} */
	public static String quoteIdentifier(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}
}
