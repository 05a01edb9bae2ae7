package com.calnolio.lisa.util.formula.cup.nodes;

import com.calnolio.lisa.util.formula.cup.FormulaContext;

/** Both truth values hold. */
public final class AndNode extends AbstractLogicalExpressionNode {
	public AndNode(ParseTreeNode left, ParseTreeNode right) {
		super(left, right);
	}

	@Override
	public String getLogicOperator() {
		return "AND";
	}

	@Override
	public Boolean getResult(FormulaContext context) {
		return isTrue(getLeftNode().getResult(context)) && isTrue(getRightNode().getResult(context));
	}
}
