package com.calnolio.lisa.util.formula.cup;

/** Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.FormulaParserProxy}. */
public class FormulaParserProxy {
}
