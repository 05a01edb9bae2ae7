package ln.base_util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Stands in for the framework type {@code ln.base_util.EncodingUtil}: UTF-8 and URL encodings. */
public class EncodingUtil {

	/** Characters that may stand in a URL as they are: unreserved, reserved and the escape sign. */
	private static final String URL_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!$&'()*+,;=%";

	private EncodingUtil() {
	}

	public static byte[] toByteArrayUTF8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String fromByteArrayUTF8(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * The URL without line breaks, with every character that may not stand in a URL (space, non-ASCII, ...) percent-encoded
	 * as UTF-8; reserved characters and existing escapes stay.
	 */
	public static String encodeURLRemoveLineFeeds(String url) {
		StringBuilder result = new StringBuilder();
		for (byte b : url.replace("\r", "").replace("\n", "").getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xFF);
			if (c < 0x80 && URL_CHARS.indexOf(c) >= 0) {
				result.append(c);
			} else {
				result.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
			}
		}
		return result.toString();
	}

	/** Decodes the percent escapes (as UTF-8); other characters, '+' included, stay as they are. */
	public static String fromURLEncodedUTF8(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				bytes.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
				i += 2;
			} else {
				byte[] raw = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
					raw = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
					i++;
				}
				bytes.write(raw, 0, raw.length);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
