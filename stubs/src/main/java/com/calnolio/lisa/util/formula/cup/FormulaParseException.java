package com.calnolio.lisa.util.formula.cup;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.FormulaParseException}.
 * <p>
 * A formula text is no valid formula; the message says where.
 */
public class FormulaParseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int position;

	public FormulaParseException(String message, int position) {
		super(message + " (Position " + (position + 1) + ")");
		this.position = position;
	}

	/** @return the 0-based position in the formula text where the error was found */
	public int getPosition() {
		return position;
	}
}
