package com.calnolio.lisa.util.formula.cup;

/** Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.FormulaParseException}. */
public class FormulaParseException extends java.lang.RuntimeException {
}
