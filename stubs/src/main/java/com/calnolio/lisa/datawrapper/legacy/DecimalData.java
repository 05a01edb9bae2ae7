package com.calnolio.lisa.datawrapper.legacy;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.DecimalData}.
 * <p>
 * Decimal numbers of older stored scripts, held as BigDecimal with the type's decimals.
 */
public final class DecimalData {
	private DecimalData() {
	}

	/** A decimal type: total digits and decimals. */
	public static final class Type extends DataType {
		private final int precision;
		private final int decimals;

		public Type(int precision, int decimals) {
			super(ParameterDataType.DECIMAL);
			this.precision = precision;
			this.decimals = decimals;
		}

		public int getDecimals() {
			return decimals;
		}

		@Override
		protected Object toJavaValue(Object value) {
			BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value
					: new BigDecimal(String.valueOf(value).trim().replace(',', '.'));
			return number.setScale(decimals, RoundingMode.HALF_UP);
		}

		@Override
		protected String format(Object javaValue) {
			return ((BigDecimal) javaValue).toPlainString();
		}

		@Override
		public String toString() {
			return "DECIMAL(" + precision + "," + decimals + ")";
		}
	}
}
