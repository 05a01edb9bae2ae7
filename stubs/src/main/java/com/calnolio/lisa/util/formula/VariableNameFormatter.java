package com.calnolio.lisa.util.formula;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.formula.VariableNameFormatter}.
 * <p>
 * Turns a name into a variable name that formulas can use: every character that can't be part of an identifier
 * becomes '_', and a name that would start with a digit gets a leading '_'.
 */
public final class VariableNameFormatter {
	private VariableNameFormatter() {
	}

	/** @return the variable name for the name; "" for null */
	public static String format(String name) {
		if (name == null) {
			return "";
		}
		String trimmed = name.trim();
		StringBuilder result = new StringBuilder(trimmed.length() + 1);
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			if (i == 0 && Character.isDigit(c)) {
				result.append('_');
			}
			result.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		}
		return result.toString();
	}
}
