package com.calnolio.lisa.util.formula;

/** Stands in for the framework type {@code com.calnolio.lisa.util.formula.VariableNameFormatter}. */
public class VariableNameFormatter {
}
