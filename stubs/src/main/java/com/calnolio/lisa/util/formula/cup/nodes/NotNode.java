package com.calnolio.lisa.util.formula.cup.nodes;

import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.nodes.NotNode}.
 * <p>
 * The opposite of a truth value; a missing value counts as false.
 */
public class NotNode extends ParseTreeNode {
	private final ParseTreeNode operand;

	public NotNode(ParseTreeNode operand) {
		this.operand = operand;
	}

	@Override
	public ParseTreeNode getLeftNode() {
		return operand;
	}

	@Override
	public Boolean getResult(FormulaContext context) {
		return !Boolean.TRUE.equals(operand.getResult(context));
	}

	@Override
	protected FormulaResultDataType computeDataType(FormulaContext context) {
		return AbstractLogicalExpressionNode.isTruthType(operand.getDataType(context)) ? FormulaResultDataType.BOOLEAN
				: FormulaResultDataType.ERROR;
	}

	@Override
	public String toFormula() {
		return "NOT " + operand.toFormula();
	}
}
