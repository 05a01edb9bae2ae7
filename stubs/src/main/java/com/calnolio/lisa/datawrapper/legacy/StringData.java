package com.calnolio.lisa.datawrapper.legacy;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.StringData}.
 * <p>
 * Texts of older stored scripts: CHAR and VARCHAR with a length, file and directory names.
 */
public final class StringData {
	private StringData() {
	}

	/** A text type: its kind and the longest length (0 for unlimited). */
	public static final class Type extends DataType {
		private final int length;

		public Type(ParameterDataType kind, int length) {
			super(kind);
			this.length = length;
		}

		public int getLength() {
			return length;
		}

		@Override
		boolean isText() {
			return true;
		}

		@Override
		protected Object toJavaValue(Object value) {
			String text = String.valueOf(value);
			if (length > 0 && text.length() > length) {
				throw new IllegalArgumentException("Der Text ist länger als " + length + " Zeichen");
			}
			return text;
		}

		@Override
		public String toString() {
			return getParameterDataType().name() + (length > 0 ? "(" + length + ")" : "");
		}
	}

	/** @return the text as value of the type */
	public static Data valueOf(Type type, String text) {
		return type.fromJavaObject(text);
	}
}
