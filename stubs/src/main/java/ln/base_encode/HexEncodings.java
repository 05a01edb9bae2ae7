package ln.base_encode;

/**
 * Stands in for the framework type {@code ln.base_encode.HexEncodings}. The "Cesar" form of a number is its hexadecimal
 * form with the digits 0-F shifted to the letters A-P, so it consists of letters only (usable as identifier and path
 * segment); decoding accepts either case.
 */
public class HexEncodings {

	private HexEncodings() {
	}

	public static String encodeCesar(long value) {
		String hex = Long.toHexString(value);
		StringBuilder result = new StringBuilder(hex.length());
		for (char c : hex.toCharArray()) {
			result.append((char) ('A' + Character.digit(c, 16)));
		}
		return result.toString();
	}

	/** The number that {@link #encodeCesar} gave {@code s}; a DecodingException if {@code s} is not such a form. */
	public static long decodeCesar(String s) {
		if (s == null || s.isEmpty() || s.length() > 16) {
			throw new DecodingException("not a Cesar hex form: " + s);
		}
		long value = 0;
		for (char c : s.toUpperCase().toCharArray()) {
			if (c < 'A' || c > 'P') {
				throw new DecodingException("not a Cesar hex form: " + s);
			}
			value = (value << 4) | (c - 'A');
		}
		return value;
	}
}
