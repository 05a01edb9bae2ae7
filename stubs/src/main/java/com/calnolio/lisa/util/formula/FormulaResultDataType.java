package com.calnolio.lisa.util.formula;

/** Stands in for the framework type {@code com.calnolio.lisa.util.formula.FormulaResultDataType}. */
public enum FormulaResultDataType {
	BOOLEAN, CHOICE, DATE, DATE_TIME, DECIMAL, ERROR, STRING, TIME, TYPELESS;
}
