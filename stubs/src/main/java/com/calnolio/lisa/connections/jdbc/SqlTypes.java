package com.calnolio.lisa.connections.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import com.calnolio.lisa.datawrapper.DataUtil;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.InvalidDataException;
import ln.base_data.num.Decimal0;
import ln.base_data.num.Decimal1;
import ln.base_data.num.Decimal10;
import ln.base_data.num.Decimal11;
import ln.base_data.num.Decimal12;
import ln.base_data.num.Decimal13;
import ln.base_data.num.Decimal14;
import ln.base_data.num.Decimal15;
import ln.base_data.num.Decimal16;
import ln.base_data.num.Decimal17;
import ln.base_data.num.Decimal18;
import ln.base_data.num.Decimal2;
import ln.base_data.num.Decimal3;
import ln.base_data.num.Decimal4;
import ln.base_data.num.Decimal5;
import ln.base_data.num.Decimal6;
import ln.base_data.num.Decimal7;
import ln.base_data.num.Decimal8;
import ln.base_data.num.Decimal9;
import ln.base_data.num.DecimalData;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.TextBlock;
import ln.base_data.text.UnicodeData;
import ln.base_data.text.VarChar;

/** Maps between SQL types and data types, and reads and writes values over JDBC; a helper of the JDBC stand-ins. */
final class SqlTypes {
	private SqlTypes() {
	}

	private static final DataType<?>[] DECIMALS = { Decimal0.TYPE, Decimal1.TYPE, Decimal2.TYPE, Decimal3.TYPE,
			Decimal4.TYPE, Decimal5.TYPE, Decimal6.TYPE, Decimal7.TYPE, Decimal8.TYPE, Decimal9.TYPE, Decimal10.TYPE,
			Decimal11.TYPE, Decimal12.TYPE, Decimal13.TYPE, Decimal14.TYPE, Decimal15.TYPE, Decimal16.TYPE,
			Decimal17.TYPE, Decimal18.TYPE };

	private static final String DATE = "Date";
	private static final String DATE_TIME = "DateTime";
	private static final String TIME_OF_DAY = "TimeOfDay";
	private static final String BINARY = "Binary";

	/** @return the data type of the name, e.g. "Date"; text if there is none */
	private static DataType<?> typeNamed(String name) {
		try {
			return DataUtils.decodeDataType(name);
		}
		catch (InvalidDataException e) {
			return VarChar.TYPE;
		}
	}

	/** @return whether the value is of the data type with the name */
	private static boolean isOfType(Data<?> value, String name) {
		try {
			return name.equals(DataUtils.encodeDataType(value.getDataType()));
		}
		catch (RuntimeException e) {
			return false;
		}
	}

	/** @return the data type for a column of the SQL type (a {@link Types} code) */
	static DataType<?> toDataType(int sqlType, int scale) {
		switch (sqlType) {
			case Types.BIT:
			case Types.BOOLEAN:
				return Bool.TYPE;
			case Types.TINYINT:
				return Int8.TYPE;
			case Types.SMALLINT:
				return Int16.TYPE;
			case Types.INTEGER:
				return Int32.TYPE;
			case Types.BIGINT:
				return Int64.TYPE;
			case Types.REAL:
				return Float32.TYPE;
			case Types.FLOAT:
			case Types.DOUBLE:
				return Float64.TYPE;
			case Types.DECIMAL:
			case Types.NUMERIC:
				return scale >= 0 && scale < DECIMALS.length ? DECIMALS[scale] : Float64.TYPE;
			case Types.DATE:
				return typeNamed(DATE);
			case Types.TIME:
			case Types.TIME_WITH_TIMEZONE:
				return typeNamed(TIME_OF_DAY);
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return typeNamed(DATE_TIME);
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return typeNamed(BINARY);
			case Types.CLOB:
			case Types.NCLOB:
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
				return TextBlock.TYPE;
			default:
				return VarChar.TYPE;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static UserDefinedDataType toUserDefinedDataType(int sqlType, int scale) {
		return UserDefinedDataType.valueOf((DataType) toDataType(sqlType, scale));
	}

	/** @return the SQL column type for values of the data type, in the dialect of the named database product */
	static String toSqlType(DataType<?> type, String productName) {
		boolean postgres = productName != null && productName.toLowerCase().contains("postgres");
		boolean msSql = productName != null && productName.toLowerCase().contains("microsoft");
		Data<?> nil = type.NIL();
		if (nil instanceof Bool) {
			return msSql ? "BIT" : "BOOLEAN";
		}
		if (nil instanceof Int8 || nil instanceof Int16) {
			return "SMALLINT";
		}
		if (nil instanceof Int32) {
			return "INTEGER";
		}
		if (nil instanceof Int64) {
			return "BIGINT";
		}
		if (nil instanceof Float32) {
			return "REAL";
		}
		if (nil instanceof DecimalData) {
			return "DECIMAL(38," + ((DecimalData<?>) nil).getDecimalPlaces() + ")";
		}
		if (nil instanceof NumericData) {
			return msSql ? "FLOAT" : "DOUBLE PRECISION";
		}
		if (isOfType(nil, DATE)) {
			return "DATE";
		}
		if (isOfType(nil, DATE_TIME)) {
			return msSql ? "DATETIME2" : "TIMESTAMP";
		}
		if (isOfType(nil, TIME_OF_DAY)) {
			return "TIME";
		}
		if (isOfType(nil, BINARY)) {
			return postgres ? "BYTEA" : msSql ? "VARBINARY(MAX)" : "BLOB";
		}
		if (nil instanceof TextBlock) {
			return postgres ? "TEXT" : msSql ? "NVARCHAR(MAX)" : "CLOB";
		}
		return msSql ? "NVARCHAR(4000)" : "VARCHAR(4000)";
	}

	/** @return the value of the column of the current row as a value of the type */
	@SuppressWarnings("rawtypes")
	static Data read(ResultSet resultSet, int column, UserDefinedDataType type) throws SQLException {
		Object value = resultSet.getObject(column);
		if (value instanceof java.sql.Timestamp) {
			value = ((java.sql.Timestamp) value).toLocalDateTime();
		}
		else if (value instanceof java.sql.Date) {
			value = ((java.sql.Date) value).toLocalDate();
		}
		else if (value instanceof java.sql.Time) {
			value = ((java.sql.Time) value).toLocalTime();
		}
		else if (value instanceof java.sql.Blob) {
			java.sql.Blob blob = (java.sql.Blob) value;
			value = blob.getBytes(1, (int) blob.length());
		}
		else if (value instanceof java.sql.Clob) {
			java.sql.Clob clob = (java.sql.Clob) value;
			value = clob.getSubString(1, (int) clob.length());
		}
		return DataUtil.convertValue(type, value);
	}

	/** Sets the parameter (1-based) to the value; NIL and null set SQL NULL. */
	static void write(PreparedStatement statement, int parameter, Data<?> value) throws SQLException {
		if (DataUtil.isNullorNIL(value)) {
			int sqlType;
			try {
				sqlType = statement.getParameterMetaData().getParameterType(parameter);
			}
			catch (SQLException e) {
				sqlType = Types.NULL;
			}
			statement.setNull(parameter, sqlType);
			return;
		}
		if (isOfType(value, DATE)) {
			statement.setObject(parameter, LocalDate.parse(value.encode()));
		}
		else if (isOfType(value, DATE_TIME)) {
			statement.setObject(parameter, LocalDateTime.parse(value.encode()));
		}
		else if (isOfType(value, TIME_OF_DAY)) {
			statement.setObject(parameter, LocalTime.parse(value.encode()));
		}
		else if (value instanceof DecimalData) {
			statement.setBigDecimal(parameter, new java.math.BigDecimal(value.encode()));
		}
		else if (value instanceof UnicodeData) {
			statement.setString(parameter, ((UnicodeData<?>) value).stringValue());
		}
		else if (isOfType(value, BINARY)) {
			statement.setBytes(parameter, java.util.Base64.getDecoder().decode(value.encode()));
		}
		else {
			Object javaValue = DataUtil.getJavaObject(value);
			statement.setObject(parameter, javaValue instanceof Data ? value.encode() : javaValue);
		}
	}
}
