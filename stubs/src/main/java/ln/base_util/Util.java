package ln.base_util;

import java.util.Objects;

/** Stands in for the framework type {@code ln.base_util.Util}. */
public class Util {

	private Util() {
	}

	/** Null-safe equality: both null, {@code a.equals(b)}, or two arrays with equal elements. */
	public static boolean equals(Object a, Object b) {
		return Objects.deepEquals(a, b);
	}
}
