package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.StringUtil}: null-safe string helpers. */
public class StringUtil {

	private StringUtil() {
	}

	/** True for null and the empty string. */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/** Null-safe equality of two strings. */
	public static boolean equalStrings(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** {@code count} times {@code c}. */
	public static String getString(int count, char c) {
		return String.valueOf(c).repeat(Math.max(0, count));
	}

	/** Compares two strings with null before any string. */
	public static int nullsafeCompareTo(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	/** {@code s} without any occurrence of {@code toRemove}; null stays null. */
	public static String remove(String s, String toRemove) {
		return s == null ? null : s.replace(toRemove, "");
	}

	/** Replaces every occurrence of {@code search} (literally, not as a pattern); null stays null. */
	public static String replace(String s, String search, String replacement) {
		return s == null ? null : s.replace(search, replacement);
	}

	/** The trimmed string, or null if that is empty. */
	public static String trimToNull(String s) {
		if (s == null) {
			return null;
		}
		String trimmed = s.trim();
		return trimmed.isEmpty() ? null : trimmed;
	}

	/** {@code s} without trailing white space on each line, without trailing empty lines and trimmed; null stays null. */
	public static String trimAndRemoveLastEmptyLines(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("[ \\t\\x0B\\f]+(?=\\r?\\n|$)", "").trim();
	}
}
