package com.calnolio.lisa.util.formula.cup;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import com.calnolio.lisa.util.formula.FormulaResultDataType;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.DefaultFormulaContext}.
 * <p>
 * A formula context whose variables are held in maps that callers fill: name to value
 * ({@link #getVariableTranslationMap()}) and name to type ({@link #getVariableDataTypeMap()}).
 */
public class DefaultFormulaContext implements FormulaContext {
	private final Map<String, Object> variableTranslationMap;
	private final Map<String, FormulaResultDataType> variableDataTypeMap;
	private final int minDecimals;
	private Map<Object, FormulaResultDataType> dataTypeCache;

	private DefaultFormulaContext(Map<String, ?> values, Map<String, FormulaResultDataType> types, int minDecimals) {
		this.variableTranslationMap = new HashMap<>(values);
		this.variableDataTypeMap = new HashMap<>(types);
		this.minDecimals = minDecimals;
	}

	/** @return a context with copies of the maps */
	public static DefaultFormulaContext create(Map<String, ?> variableValues,
			Map<String, FormulaResultDataType> variableDataTypes, int minDecimals) {
		return new DefaultFormulaContext(variableValues, variableDataTypes, minDecimals);
	}

	/** @return a context without variables and with 0 least decimals */
	public static DefaultFormulaContext createEmptyContext() {
		return new DefaultFormulaContext(Map.of(), Map.of(), 0);
	}

	/**
	 * Lets the types of formula parts be worked out once and kept, for a context whose variable types don't change
	 * while it is used.
	 *
	 * @return this context
	 */
	public DefaultFormulaContext allowDataTypeCaching() {
		if (dataTypeCache == null) {
			dataTypeCache = new IdentityHashMap<>();
		}
		return this;
	}

	/** @return the variable values by name, to be filled */
	public Map<String, Object> getVariableTranslationMap() {
		return variableTranslationMap;
	}

	/** @return the variable types by name, to be filled */
	public Map<String, FormulaResultDataType> getVariableDataTypeMap() {
		return variableDataTypeMap;
	}

	@Override
	public int getMinDecimals() {
		return minDecimals;
	}

	@Override
	public Object getVariableValue(String variableName) {
		return variableTranslationMap.get(variableName);
	}

	@Override
	public FormulaResultDataType getVariableDataType(String variableName) {
		return variableDataTypeMap.get(variableName);
	}

	@Override
	public Map<Object, FormulaResultDataType> getDataTypeCache() {
		return dataTypeCache;
	}
}
