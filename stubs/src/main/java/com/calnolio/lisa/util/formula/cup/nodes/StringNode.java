package com.calnolio.lisa.util.formula.cup.nodes;

import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.nodes.StringNode}.
 * <p>
 * A text written in a formula between double quotes (a quote inside is written twice).
 */
public class StringNode extends ParseTreeNode {
	private final String text;

	public StringNode(String text) {
		this.text = text;
	}

	@Override
	public String getResult(FormulaContext context) {
		return text;
	}

	@Override
	protected FormulaResultDataType computeDataType(FormulaContext context) {
		return FormulaResultDataType.STRING;
	}

	@Override
	public String toFormula() {
		return '"' + text.replace("\"", "\"\"") + '"';
	}
}
