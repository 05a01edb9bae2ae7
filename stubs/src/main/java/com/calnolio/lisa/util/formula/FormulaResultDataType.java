package com.calnolio.lisa.util.formula;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.FormulaResultDataType}.
 * <p>
 * The type of a formula's result: a truth value, a choice (the name of a list element), a date, time or both, a
 * number, a text; TYPELESS when it can't be known before the formula runs (fits any type); ERROR when the formula
 * combines values that don't fit.
 */
public enum FormulaResultDataType {
	BOOLEAN, CHOICE, DATE, DATE_TIME, DECIMAL, ERROR, STRING, TIME, TYPELESS;
}
