package com.calnolio.lisa.util.formula.cup.nodes;

import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.nodes.AbstractLogicalExpressionNode}.
 * <p>
 * AND or OR of two truth values; a missing value counts as false.
 */
public abstract class AbstractLogicalExpressionNode extends ParseTreeNode {
	private final ParseTreeNode left;
	private final ParseTreeNode right;

	protected AbstractLogicalExpressionNode(ParseTreeNode left, ParseTreeNode right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public ParseTreeNode getLeftNode() {
		return left;
	}

	@Override
	public ParseTreeNode getRightNode() {
		return right;
	}

	/** @return "AND" or "OR" */
	public abstract String getLogicOperator();

	protected static boolean isTrue(Object value) {
		return Boolean.TRUE.equals(value);
	}

	@Override
	protected FormulaResultDataType computeDataType(FormulaContext context) {
		return isTruthType(left.getDataType(context)) && isTruthType(right.getDataType(context))
				? FormulaResultDataType.BOOLEAN
				: FormulaResultDataType.ERROR;
	}

	static boolean isTruthType(FormulaResultDataType type) {
		return type == FormulaResultDataType.BOOLEAN || type == FormulaResultDataType.TYPELESS;
	}

	@Override
	public String toFormula() {
		return "(" + left.toFormula() + " " + getLogicOperator() + " " + right.toFormula() + ")";
	}
}
