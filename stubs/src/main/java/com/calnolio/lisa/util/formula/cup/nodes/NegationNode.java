package com.calnolio.lisa.util.formula.cup.nodes;

import com.calnolio.lisa.datawrapper.data.NumericData;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

/** The negative of a number: {@code -x}. */
public final class NegationNode extends ParseTreeNode {
	private final ParseTreeNode operand;

	public NegationNode(ParseTreeNode operand) {
		this.operand = operand;
	}

	@Override
	public ParseTreeNode getLeftNode() {
		return operand;
	}

	@Override
	public Object getResult(FormulaContext context) {
		Object value = operand.getResult(context);
		return value instanceof NumericData ? ((NumericData) value).invert() : null;
	}

	@Override
	protected FormulaResultDataType computeDataType(FormulaContext context) {
		FormulaResultDataType type = operand.getDataType(context);
		return type == FormulaResultDataType.DECIMAL || type == FormulaResultDataType.TYPELESS ? type
				: FormulaResultDataType.ERROR;
	}

	@Override
	public String toFormula() {
		return "-" + operand.toFormula();
	}
}
