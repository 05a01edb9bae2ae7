package com.calnolio.lisa.util.formula.cup.nodes;

/** A comparison with one of {@code = <> < <= > >=}. */
public final class RelationalExpressionNode extends AbstractRelationalExpressionNode {

	public RelationalExpressionNode(String operator, ParseTreeNode left, ParseTreeNode right) {
		super(operator, left, right);
	}

	@Override
	protected boolean test(int comparison) {
		switch (getLogicOperator()) {
			case "=":
				return comparison == 0;
			case "<>":
				return comparison != 0;
			case "<":
				return comparison < 0;
			case "<=":
				return comparison <= 0;
			case ">":
				return comparison > 0;
			default:
				return comparison >= 0;
		}
	}
}
