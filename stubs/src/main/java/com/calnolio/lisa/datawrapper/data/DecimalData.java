package com.calnolio.lisa.datawrapper.data;

import java.util.Objects;

import com.calnolio.lisa.util.MathUtil;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.DecimalData}.
 * <p>
 * An exact decimal number of the formula engine, held as a long at its type's decimals.
 */
public class DecimalData extends NumericData {

	/** A decimal type: total digits (precision) and decimals. */
	public static final class Type {
		private final int precision;
		private final int decimals;

		Type(int precision, int decimals) {
			this.precision = precision;
			this.decimals = decimals;
		}

		public static Type get(int precision, int decimals) {
			return new Type(precision, decimals);
		}

		public int getPrecision() {
			return precision;
		}

		public int getDecimals() {
			return decimals;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Type && precision == ((Type) obj).precision && decimals == ((Type) obj).decimals;
		}

		@Override
		public int hashCode() {
			return Objects.hash(precision, decimals);
		}

		@Override
		public String toString() {
			return "DECIMAL(" + precision + "," + decimals + ")";
		}
	}

	private final Type type;
	private final long value;

	private DecimalData(Type type, long value) {
		this.type = type;
		this.value = value;
	}

	/** @param value the number scaled by the type's decimals */
	public static DecimalData valueOf(Type type, long value) {
		return new DecimalData(type, value);
	}

	public Type getDataType() {
		return type;
	}

	@Override
	public int getDecimals() {
		return type.getDecimals();
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public double doubleValue() {
		return java.math.BigDecimal.valueOf(value, type.getDecimals()).doubleValue();
	}

	@Override
	public NumericData add(NumericData other) {
		return new DecimalData(type, value + MathUtil.convert(other.longValue(), other.getDecimals(), getDecimals()));
	}

	@Override
	public NumericData invert() {
		return new DecimalData(type, -value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DecimalData && type.equals(((DecimalData) obj).type) && value == ((DecimalData) obj).value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value) * 31 + type.hashCode();
	}
}
