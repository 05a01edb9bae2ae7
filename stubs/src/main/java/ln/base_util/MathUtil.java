package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.MathUtil}. */
public class MathUtil {

	private MathUtil() {
	}

	/** Whether the two numbers are equal to 6 decimal places. */
	public static boolean equalsPrecision6(double a, double b) {
		return Math.abs(a - b) < 0.0000005 || a == b;
	}
}
