package com.calnolio.lisa.util.formula.cup.nodes;

import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.nodes.AbstractRelationalExpressionNode}.
 * <p>
 * A comparison of two values ({@code = <> < <= > >=}); a truth value. A missing value equals only a missing value and
 * can't be ordered (the result is then null).
 */
public abstract class AbstractRelationalExpressionNode extends ParseTreeNode {
	private final String operator;
	private final ParseTreeNode left;
	private final ParseTreeNode right;

	protected AbstractRelationalExpressionNode(String operator, ParseTreeNode left, ParseTreeNode right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	/** @return the comparison as written, e.g. "<=" */
	public String getLogicOperator() {
		return operator;
	}

	@Override
	public ParseTreeNode getLeftNode() {
		return left;
	}

	@Override
	public ParseTreeNode getRightNode() {
		return right;
	}

	@Override
	public Boolean getResult(FormulaContext context) {
		Object a = left.getResult(context);
		Object b = right.getResult(context);
		if (a == null || b == null) {
			boolean equal = a == b;
			switch (operator) {
				case "=":
					return equal;
				case "<>":
					return !equal;
				default:
					return null;
			}
		}
		return test(FormulaValues.compare(a, b));
	}

	/** @return whether a comparison result (negative, zero, positive) satisfies this comparison */
	protected abstract boolean test(int comparison);

	@Override
	protected FormulaResultDataType computeDataType(FormulaContext context) {
		return FormulaValues.fit(left.getDataType(context), right.getDataType(context)) ? FormulaResultDataType.BOOLEAN
				: FormulaResultDataType.ERROR;
	}

	@Override
	public String toFormula() {
		return left.toFormula() + " " + operator + " " + right.toFormula();
	}
}
