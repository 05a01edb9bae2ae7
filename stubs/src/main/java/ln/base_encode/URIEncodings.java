package ln.base_encode;

import java.nio.charset.StandardCharsets;

/** Stands in for the framework type {@code ln.base_encode.URIEncodings}: percent-encoding of URI parts (RFC 3986). */
public class URIEncodings {

	private static final String UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";

	private URIEncodings() {
	}

	/** Stands in for the framework type {@code ln.base_encode.URIEncodings.URIPart}: the parts of a URI. */
	public enum URIPart {
		/** One segment of a path: everything but unreserved characters, sub-delimiters, ':' and '@' is encoded ('/' too). */
		PATH_SEGMENT("!$&'()*+,;=:@");

		private final String allowed;

		URIPart(String allowed) {
			this.allowed = UNRESERVED + allowed;
		}
	}

	/** {@code s} percent-encoded (UTF-8) for use as the given part of a URI. */
	public static String encode(URIPart part, String s) {
		StringBuilder result = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xFF);
			if (c < 0x80 && part.allowed.indexOf(c) >= 0) {
				result.append(c);
			} else {
				result.append(String.format("%%%02X", b & 0xFF));
			}
		}
		return result.toString();
	}
}
