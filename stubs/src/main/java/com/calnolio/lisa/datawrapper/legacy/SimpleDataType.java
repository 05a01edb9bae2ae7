package com.calnolio.lisa.datawrapper.legacy;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/** The types of older stored scripts without parameters (INT, LONG, DOUBLE, BOOLEAN, DATE, TIME, TIMESTAMP). */
final class SimpleDataType extends DataType {

	SimpleDataType(ParameterDataType kind) {
		super(kind);
	}

	@Override
	protected Object toJavaValue(Object value) {
		String text = String.valueOf(value).trim();
		switch (getParameterDataType()) {
			case INT:
				return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
			case LONG:
				return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
			case DOUBLE:
				return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text.replace(',', '.'));
			case BOOLEAN:
				return value instanceof Boolean ? value : Boolean.valueOf(text);
			case DATE:
				return value instanceof LocalDate ? value : LocalDate.parse(text);
			case TIME:
				return value instanceof LocalTime ? value : LocalTime.parse(text);
			default:
				return value instanceof LocalDateTime ? value : LocalDateTime.parse(text.replace(' ', 'T'));
		}
	}

	@Override
	public String toString() {
		return getParameterDataType().name();
	}
}
