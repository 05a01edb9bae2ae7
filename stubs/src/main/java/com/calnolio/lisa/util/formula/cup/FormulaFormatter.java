package com.calnolio.lisa.util.formula.cup;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.FormulaFormatter}.
 * <p>
 * Writes a formula in a uniform way: key words in capitals, one space around operators, parentheses around every
 * computation and AND/OR.
 */
public final class FormulaFormatter {
	private FormulaFormatter() {
	}

	/** @return the formula written uniformly; the text as it is if it is empty or no valid formula */
	public static String format(String formula) {
		if (formula == null || formula.isBlank()) {
			return formula;
		}
		try {
			return FormulaParser.parse(formula).toFormula();
		}
		catch (FormulaParseException e) {
			return formula;
		}
	}
}
