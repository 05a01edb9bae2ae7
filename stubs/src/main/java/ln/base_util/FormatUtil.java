package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.FormatUtil}. */
public class FormatUtil {

	private FormatUtil() {
	}

	/** {@code s} left-aligned in {@code width} characters: padded with spaces, never cut. */
	public static String left(String s, int width) {
		StringBuilder result = new StringBuilder(String.valueOf(s));
		while (result.length() < width) {
			result.append(' ');
		}
		return result.toString();
	}
}
