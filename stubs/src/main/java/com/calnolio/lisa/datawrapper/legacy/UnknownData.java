package com.calnolio.lisa.datawrapper.legacy;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.UnknownData}.
 * <p>
 * Values of an unknown type in older stored scripts; they keep their written form.
 */
public final class UnknownData {
	private UnknownData() {
	}

	/** The unknown type. */
	public static final class Type extends DataType {
		public Type() {
			super(ParameterDataType.UNKNOWN);
		}

		@Override
		protected Object toJavaValue(Object value) {
			return String.valueOf(value);
		}

		@Override
		public String toString() {
			return "UNKNOWN";
		}
	}
}
