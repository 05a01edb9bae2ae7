package com.calnolio.lisa.util.formula.cup.nodes;

import java.util.Map;

import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode}.
 * <p>
 * A part of a parsed formula: its result and its result type for a context, and its operands as left and right
 * node (null for a value).
 */
public abstract class ParseTreeNode {

	public ParseTreeNode getLeftNode() {
		return null;
	}

	public ParseTreeNode getRightNode() {
		return null;
	}

	/**
	 * @return the value of this part: a number of the formula engine ({@code DecimalData} for a written number,
	 *         {@code FormulaDecimalData} for a computed one), Boolean, String, LocalDate, LocalTime, LocalDateTime;
	 *         null if a variable it needs has no value
	 */
	public abstract Object getResult(FormulaContext context);

	/** @return the type of this part's result; ERROR if it combines values that don't fit */
	public final FormulaResultDataType getDataType(FormulaContext context) {
		Map<Object, FormulaResultDataType> cache = context.getDataTypeCache();
		if (cache == null) {
			return computeDataType(context);
		}
		FormulaResultDataType type = cache.get(this);
		if (type == null) {
			type = computeDataType(context);
			cache.put(this, type);
		}
		return type;
	}

	protected abstract FormulaResultDataType computeDataType(FormulaContext context);

	/** @return this part written as formula text, in the form {@code FormulaFormatter} gives */
	public abstract String toFormula();

	@Override
	public String toString() {
		return toFormula();
	}
}
