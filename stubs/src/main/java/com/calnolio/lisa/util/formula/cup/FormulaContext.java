package com.calnolio.lisa.util.formula.cup;

import com.calnolio.lisa.util.formula.FormulaResultDataType;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.FormulaContext}.
 * <p>
 * What a formula is evaluated with: the values and types of its variables and the least number of decimals of
 * computed numbers.
 */
public interface FormulaContext {

	/** @return the least number of decimals computed numbers get */
	int getMinDecimals();

	/** @return the value of the variable (a number of the formula engine, Boolean, String, a date ...), or null */
	Object getVariableValue(String variableName);

	/** @return the type of the variable, or null if it is not known */
	FormulaResultDataType getVariableDataType(String variableName);

	/** @return a cache for the types of formula parts, or null if types are worked out each time */
	default java.util.Map<Object, FormulaResultDataType> getDataTypeCache() {
		return null;
	}
}
