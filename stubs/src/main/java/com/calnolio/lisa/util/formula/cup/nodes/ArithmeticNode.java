package com.calnolio.lisa.util.formula.cup.nodes;

import com.calnolio.lisa.datawrapper.data.NumericData;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

/**
 * A computation of two operands: +, -, * or /. Numbers give a computed number with at least the context's least
 * decimals (and at least those of the operands for + and -); + of two texts joins them. A missing operand value or a
 * division by zero gives null.
 */
public final class ArithmeticNode extends ParseTreeNode {
	private final char operator;
	private final ParseTreeNode left;
	private final ParseTreeNode right;

	public ArithmeticNode(char operator, ParseTreeNode left, ParseTreeNode right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public char getOperator() {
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
	public Object getResult(FormulaContext context) {
		Object a = left.getResult(context);
		Object b = right.getResult(context);
		if (a == null || b == null) {
			return null;
		}
		if (operator == '+' && (a instanceof String || b instanceof String)) {
			return String.valueOf(a) + b;
		}
		if (!(a instanceof NumericData) || !(b instanceof NumericData)) {
			return null;
		}
		NumericData x = (NumericData) a;
		NumericData y = (NumericData) b;
		int decimals = Math.max(context.getMinDecimals(), Math.max(x.getDecimals(), y.getDecimals()));
		switch (operator) {
			case '+':
				return FormulaValues.computed(x.doubleValue() + y.doubleValue(), decimals);
			case '-':
				return FormulaValues.computed(x.doubleValue() - y.doubleValue(), decimals);
			case '*':
				return FormulaValues.computed(x.doubleValue() * y.doubleValue(), decimals);
			default:
				return y.doubleValue() == 0 ? null
						: FormulaValues.computed(x.doubleValue() / y.doubleValue(),
								Math.max(context.getMinDecimals(), x.getDecimals()));
		}
	}

	@Override
	protected FormulaResultDataType computeDataType(FormulaContext context) {
		FormulaResultDataType a = left.getDataType(context);
		FormulaResultDataType b = right.getDataType(context);
		if (!FormulaValues.fit(a, b)) {
			return FormulaResultDataType.ERROR;
		}
		FormulaResultDataType type = FormulaValues.join(a, b);
		if (type == FormulaResultDataType.DECIMAL || type == FormulaResultDataType.TYPELESS) {
			return type;
		}
		return operator == '+' && FormulaValues.isText(type) ? FormulaResultDataType.STRING : FormulaResultDataType.ERROR;
	}

	@Override
	public String toFormula() {
		return "(" + left.toFormula() + " " + operator + " " + right.toFormula() + ")";
	}
}
