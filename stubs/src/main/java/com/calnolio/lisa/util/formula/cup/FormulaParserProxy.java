package com.calnolio.lisa.util.formula.cup;

import com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.FormulaParserProxy}.
 * <p>
 * Parses formula texts (grammar: see {@link FormulaParser}).
 */
public final class FormulaParserProxy {
	private FormulaParserProxy() {
	}

	/**
	 * @return the parse tree of the formula
	 * @throws FormulaParseException if the text is no valid formula
	 */
	public static ParseTreeNode parseSelection(String formula) {
		return FormulaParser.parse(formula);
	}
}
