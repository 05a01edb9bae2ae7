package ln.base_util;

import java.util.Objects;

/** Stands in for the framework type {@code ln.base_util.EqualsAndHashCodeUtil}. */
public class EqualsAndHashCodeUtil {

	private EqualsAndHashCodeUtil() {
	}

	/** Null-safe equality. */
	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
