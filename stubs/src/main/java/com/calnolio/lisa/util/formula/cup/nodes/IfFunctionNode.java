package com.calnolio.lisa.util.formula.cup.nodes;

import java.util.List;

import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.nodes.IfFunctionNode}.
 * <p>
 * {@code IF(condition, value if true, value if false)}; the condition is the left node. A missing condition value
 * counts as false.
 */
public class IfFunctionNode extends ParseTreeNode {
	private final ParseTreeNode condition;
	private final ParseTreeNode trueNode;
	private final ParseTreeNode falseNode;

	public IfFunctionNode(ParseTreeNode condition, ParseTreeNode trueNode, ParseTreeNode falseNode) {
		this.condition = condition;
		this.trueNode = trueNode;
		this.falseNode = falseNode;
	}

	@Override
	public ParseTreeNode getLeftNode() {
		return condition;
	}

	public ParseTreeNode getTrueNode() {
		return trueNode;
	}

	public ParseTreeNode getFalseNode() {
		return falseNode;
	}

	/** @return the parts whose value the IF may give, which may hold variables too */
	public List<ParseTreeNode> getPossibleVariableDelegates() {
		return List.of(trueNode, falseNode);
	}

	@Override
	public Object getResult(FormulaContext context) {
		return Boolean.TRUE.equals(condition.getResult(context)) ? trueNode.getResult(context)
				: falseNode.getResult(context);
	}

	@Override
	protected FormulaResultDataType computeDataType(FormulaContext context) {
		if (!AbstractLogicalExpressionNode.isTruthType(condition.getDataType(context))) {
			return FormulaResultDataType.ERROR;
		}
		FormulaResultDataType a = trueNode.getDataType(context);
		FormulaResultDataType b = falseNode.getDataType(context);
		return FormulaValues.fit(a, b) ? FormulaValues.join(a, b) : FormulaResultDataType.ERROR;
	}

	@Override
	public String toFormula() {
		return "IF(" + condition.toFormula() + ", " + trueNode.toFormula() + ", " + falseNode.toFormula() + ")";
	}
}
