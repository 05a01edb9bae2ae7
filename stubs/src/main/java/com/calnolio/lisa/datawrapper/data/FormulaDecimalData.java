package com.calnolio.lisa.datawrapper.data;

import java.util.Objects;

import com.calnolio.lisa.util.MathUtil;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.FormulaDecimalData}.
 * <p>
 * A number computed by a formula: a double, shown and scaled with its type's decimals.
 */
public class FormulaDecimalData extends NumericData {

	/** The type of a formula number: total digits (precision) and decimals. */
	public static final class Type {
		private final int precision;
		private final int decimals;

		private Type(int precision, int decimals) {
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
			return "FORMULA_DECIMAL(" + precision + "," + decimals + ")";
		}
	}

	private final Type type;
	private final double value;

	private FormulaDecimalData(Type type, double value) {
		this.type = type;
		this.value = value;
	}

	public static FormulaDecimalData valueOf(Type type, double value) {
		return new FormulaDecimalData(type, value);
	}

	public Type getDataType() {
		return type;
	}

	@Override
	public int getDecimals() {
		return type.getDecimals();
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public long longValue() {
		return MathUtil.round(value * Math.pow(10, type.getDecimals()));
	}

	@Override
	public NumericData add(NumericData other) {
		return new FormulaDecimalData(type, value + other.doubleValue());
	}

	@Override
	public NumericData invert() {
		return new FormulaDecimalData(type, -value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FormulaDecimalData && type.equals(((FormulaDecimalData) obj).type)
				&& Double.compare(value, ((FormulaDecimalData) obj).value) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value) * 31 + type.hashCode();
	}
}
