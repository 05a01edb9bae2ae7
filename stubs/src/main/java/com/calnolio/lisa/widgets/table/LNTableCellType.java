package com.calnolio.lisa.widgets.table;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableCellType}.
 * <p>
 * The kind of value a cell holds, which decides copy and paste between cells: a value copied from one
 * cell can be pasted into another if the target type {@link #isCompatibleWith(LNTableCellType) accepts}
 * the source type; the target's {@link LNTableCellTypeValueConverter} then converts the value. Types
 * with the same name are compatible; {@link #NO_COPY_PASTE_SUPPORTED} takes part in no copy and paste;
 * plain text from the clipboard is pasted only into types that accept strings.
 */
public class LNTableCellType {

	private static final AtomicInteger UNIQUE_COUNTER = new AtomicInteger();

	/** Cells whose values are never copied or pasted. */
	public static final LNTableCellType NO_COPY_PASTE_SUPPORTED = new LNTableCellType("noCopyPasteSupported", null, false, null);
	public static final LNTableCellType STRING_CELL_TYPE = new LNTableCellType("string");
	public static final LNTableCellType BOOLEAN_CELL_TYPE = new LNTableCellType("boolean");
	public static final LNTableCellType INTEGER_CELL_TYPE = new LNTableCellType("integer");
	public static final LNTableCellType DOUBLE_CELL_TYPE = new LNTableCellType("double");
	public static final LNTableCellType FORMATTED_NUMBER_CELL_TYPE_TWO_DIGITS = new LNTableCellType("formattedNumber2");
	public static final LNTableCellType FORMATTED_NUMBER_CELL_TYPE_FIVE_DIGITS = new LNTableCellType("formattedNumber5");
	public static final LNTableCellType DATA_TYPE_CELL_TYPE = createNonStringPastableCellType("dataType");
	public static final LNTableCellType DATA_TYPE_BUILDER_CELL_TYPE = createNonStringPastableCellType("dataTypeBuilder");
	public static final LNTableCellType RQL_DATA_TYPE_BUILDER_CELL_TYPE = createNonStringPastableCellType("rqlDataTypeBuilder");

	private final String name;
	private final LNTableCellTypeValueConverter valueConverter;
	private final boolean stringPastable;
	/** The type this one was made compatible with, or null. */
	private final LNTableCellType base;

	/**
	 * A type that accepts values of types with the same name and pasted text.
	 */
	public LNTableCellType(String name) {
		this(name, null, true, null);
	}

	/**
	 * A type that also accepts the types the converter is compatible with, converting their values.
	 */
	public LNTableCellType(String name, LNTableCellTypeValueConverter valueConverter) {
		this(name, valueConverter, true, null);
	}

	private LNTableCellType(String name, LNTableCellTypeValueConverter valueConverter, boolean stringPastable, LNTableCellType base) {
		this.name = name;
		this.valueConverter = valueConverter;
		this.stringPastable = stringPastable;
		this.base = base;
	}

	/**
	 * @return a new type that is compatible only with itself
	 */
	public static LNTableCellType createUnique() {
		return new LNTableCellType("unique-" + UNIQUE_COUNTER.incrementAndGet(), null, false, null);
	}

	/**
	 * @return a type that takes values copied from cells of the same name, but no pasted text
	 */
	public static LNTableCellType createNonStringPastableCellType(String name) {
		return new LNTableCellType(name, null, false, null);
	}

	/**
	 * @return a type that accepts everything the base type accepts and what the converter is compatible
	 *         with; pasted values go through the converter
	 */
	public static LNTableCellType createCompatible(LNTableCellType base, LNTableCellTypeValueConverter converter) {
		return new LNTableCellType(base.name, converter, base.stringPastable, base);
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the converter for pasted values, or null
	 */
	public LNTableCellTypeValueConverter getValueConverter() {
		return valueConverter;
	}

	/**
	 * @return whether text from the clipboard may be pasted into cells of this type
	 */
	public boolean isStringPastable() {
		return stringPastable;
	}

	/**
	 * @param source the type of the cell a value was copied from
	 * @return whether that value may be pasted into a cell of this type
	 */
	public boolean isCompatibleWith(LNTableCellType source) {
		if (source == null || this == NO_COPY_PASTE_SUPPORTED || source == NO_COPY_PASTE_SUPPORTED) {
			return false;
		}
		if (source == this || source.name.equals(name)) {
			return true;
		}
		if (base != null && base.isCompatibleWith(source)) {
			return true;
		}
		return valueConverter != null && valueConverter.isCompatibleWith(source);
	}

	/**
	 * @return the value as it is to be pasted into a cell of this type
	 */
	public Object convertValue(Object value) {
		return valueConverter == null ? value : valueConverter.convertValue(value);
	}

	@Override
	public String toString() {
		return name;
	}
}
