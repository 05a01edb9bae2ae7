package com.calnolio.lisa.datawrapper.data;

import java.util.List;
import java.util.Objects;

import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.modeling.table.ColumnDefinition;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.DataColumn}.
 * <p>
 * One column of a data row: its name, an identifier usable in code, its data type, whether it belongs to the primary
 * key, and an optional special meaning ({@link SpecialColumnFeature}).
 */
public class DataColumn implements ColumnDefinition {

	/** A special meaning of a column for the views that show a table (tree level, symbol, row format ...). */
	public enum SpecialColumnFeature {
		/** The column holds the text shown for the row. */
		DISPLAY_NAME,
		/** The column holds the tree level of the row (-1 or 0 for top rows). */
		HIERARCHY_LEVEL,
		/** The column holds the symbol shown for the row. */
		SYMBOL,
		/** The column holds the row format. */
		ROW_FORMAT,
		/** The column holds whether the row can be chosen. */
		CHOOSABLE,
		/** The column can't be edited. */
		NOT_EDITABLE;

		/** The features a column can be given in the script designer. */
		public static final List<SpecialColumnFeature> SCRIPT_DESIGNER_FEATURES = List.of(DISPLAY_NAME,
				HIERARCHY_LEVEL, SYMBOL, ROW_FORMAT);

		/** @return whether a column of the (base) data type can have this feature */
		public boolean isAllowedFor(DataType<?> type) {
			if (type == null) {
				return false;
			}
			switch (this) {
				case DISPLAY_NAME:
					return type.getCategory() == ParameterCategory.STRING || type.getCategory() == ParameterCategory.NUMBER;
				case HIERARCHY_LEVEL:
					return type.equals(Int8.TYPE) || type.equals(Int16.TYPE) || type.equals(Int32.TYPE)
							|| type.equals(Int64.TYPE);
				case SYMBOL:
					return type.equals(Symbol.TYPE);
				case ROW_FORMAT:
					return "RowFormat".equals(DataUtils.encodeDataType(type));
				case CHOOSABLE:
					return type.equals(Bool.TYPE);
				default:
					return true;
			}
		}
	}

	private final String columnName;
	private final String identifier;
	private final UserDefinedDataType dataType;
	private boolean primaryKey;
	private final SpecialColumnFeature specialColumnFeature;

	public DataColumn(DataColumn other) {
		this(other.columnName, other.identifier, other.dataType, other.primaryKey, other.specialColumnFeature);
	}

	public DataColumn(String columnName, UserDefinedDataType dataType) {
		this(columnName, dataType, false);
	}

	public DataColumn(String columnName, UserDefinedDataType dataType, boolean primaryKey) {
		this(columnName, dataType, primaryKey, null);
	}

	public DataColumn(String columnName, UserDefinedDataType dataType, boolean primaryKey,
			SpecialColumnFeature specialColumnFeature) {
		this(columnName, toIdentifier(columnName), dataType, primaryKey, specialColumnFeature);
	}

	/**
	 * @param identifier the name of the column in code; derived from the column name when null
	 */
	public DataColumn(String columnName, String identifier, UserDefinedDataType dataType, boolean primaryKey,
			SpecialColumnFeature specialColumnFeature) {
		this.columnName = Objects.requireNonNull(columnName, "columnName");
		this.identifier = identifier == null ? toIdentifier(columnName) : identifier;
		this.dataType = dataType;
		this.primaryKey = primaryKey;
		this.specialColumnFeature = specialColumnFeature;
	}

	/** @return the name with every character that can't be in a Java identifier replaced by '_' */
	static String toIdentifier(String name) {
		StringBuilder result = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			result.append(i == 0 ? (Character.isJavaIdentifierStart(c) ? c : '_')
					: (Character.isJavaIdentifierPart(c) ? c : '_'));
		}
		return result.length() == 0 ? "_" : result.toString();
	}

	public String getColumnName() {
		return columnName;
	}

	@Override
	public Name getName() {
		return Name.safeValueOf(columnName);
	}

	public Identifier getIdentifier() {
		return Identifier.valueOf(identifier);
	}

	public UserDefinedDataType getDataType() {
		return dataType;
	}

	@Override
	public UserDefinedDataType getColumnDataType() {
		return dataType;
	}

	/** @return the hint for table views that matches the special meaning of the column */
	@Override
	public Hint getHint() {
		if (specialColumnFeature == null) {
			return Hint.NONE;
		}
		switch (specialColumnFeature) {
			case DISPLAY_NAME:
				return Hint.DISPLAY_NAME;
			case HIERARCHY_LEVEL:
				return Hint.LEVEL;
			case SYMBOL:
				return Hint.SYMBOL;
			default:
				return Hint.NONE;
		}
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	/** @return the special meaning of the column, or null */
	public SpecialColumnFeature getSpecialColumnFeature() {
		return specialColumnFeature;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DataColumn)) {
			return false;
		}
		DataColumn other = (DataColumn) obj;
		return columnName.equals(other.columnName) && identifier.equals(other.identifier)
				&& Objects.equals(dataType, other.dataType) && primaryKey == other.primaryKey
				&& specialColumnFeature == other.specialColumnFeature;
	}

	@Override
	public int hashCode() {
		return Objects.hash(columnName, dataType);
	}

	@Override
	public String toString() {
		return columnName + " (" + dataType + ")";
	}
}
