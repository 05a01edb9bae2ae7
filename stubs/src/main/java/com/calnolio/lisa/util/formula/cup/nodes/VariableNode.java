package com.calnolio.lisa.util.formula.cup.nodes;

import com.calnolio.lisa.datawrapper.data.NumericData;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.nodes.VariableNode}.
 * <p>
 * A variable of a formula; its value and type come from the context.
 */
public class VariableNode extends ParseTreeNode {
	private final String variableName;

	public VariableNode(String variableName) {
		this.variableName = variableName;
	}

	public String getVariableName() {
		return variableName;
	}

	@Override
	public Object getResult(FormulaContext context) {
		return context.getVariableValue(variableName);
	}

	/** @return the type the context gives the variable; else the type of its value; else TYPELESS */
	@Override
	protected FormulaResultDataType computeDataType(FormulaContext context) {
		FormulaResultDataType type = context.getVariableDataType(variableName);
		if (type != null) {
			return type;
		}
		Object value = context.getVariableValue(variableName);
		if (value instanceof NumericData) {
			return FormulaResultDataType.DECIMAL;
		}
		if (value instanceof Boolean) {
			return FormulaResultDataType.BOOLEAN;
		}
		if (value instanceof String) {
			return FormulaResultDataType.STRING;
		}
		return FormulaResultDataType.TYPELESS;
	}

	@Override
	public String toFormula() {
		return variableName;
	}
}
