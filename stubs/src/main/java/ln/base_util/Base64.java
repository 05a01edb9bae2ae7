package ln.base_util;

import java.nio.charset.StandardCharsets;

/** Stands in for the framework type {@code ln.base_util.Base64}. */
public class Base64 {

	private Base64() {
	}

	/** The Base64 form of the UTF-8 bytes of {@code s}. */
	public static String encode(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
