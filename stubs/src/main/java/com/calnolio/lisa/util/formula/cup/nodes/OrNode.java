package com.calnolio.lisa.util.formula.cup.nodes;

import com.calnolio.lisa.util.formula.cup.FormulaContext;

/** At least one of the truth values holds. */
public final class OrNode extends AbstractLogicalExpressionNode {
	public OrNode(ParseTreeNode left, ParseTreeNode right) {
		super(left, right);
	}

	@Override
	public String getLogicOperator() {
		return "OR";
	}

	@Override
	public Boolean getResult(FormulaContext context) {
		return isTrue(getLeftNode().getResult(context)) || isTrue(getRightNode().getResult(context));
	}
}
