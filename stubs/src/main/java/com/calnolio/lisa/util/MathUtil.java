package com.calnolio.lisa.util;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.MathUtil}.
 * <p>
 * Helpers for fixed-point numbers held as a long with a number of decimals (1234 at 2 decimals is 12.34).
 */
public final class MathUtil {
	private MathUtil() {
	}

	/**
	 * Rescales a fixed-point value from one number of decimals to another, rounding half away from zero when
	 * decimals are dropped: 1234 at 2 decimals is 123400 at 4 and 123 at 1.
	 */
	public static long convert(long value, int fromDecimals, int toDecimals) {
		if (toDecimals >= fromDecimals) {
			return value * pow10(toDecimals - fromDecimals);
		}
		long divisor = pow10(fromDecimals - toDecimals);
		long quotient = value / divisor;
		long remainder = Math.abs(value % divisor);
		if (remainder * 2 >= divisor) {
			quotient += value < 0 ? -1 : 1;
		}
		return quotient;
	}

	/** @return the value rounded half away from zero */
	public static long round(double value) {
		return value < 0 ? -Math.round(-value) : Math.round(value);
	}

	/** @return whether the numbers agree in their first six significant digits */
	public static boolean equalsPrecision6(double a, double b) {
		if (a == b) {
			return true;
		}
		return Math.abs(a - b) <= 1e-6 * Math.max(Math.abs(a), Math.abs(b));
	}

	static long pow10(int exponent) {
		long result = 1;
		for (int i = 0; i < exponent; i++) {
			result *= 10;
		}
		return result;
	}
}
