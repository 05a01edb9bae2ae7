package ln.source.api;

import java.util.Objects;

/** Stands in for the framework type {@code ln.source.api.ScriptUtil}: helpers for scripts. */
public final class ScriptUtil {
	private ScriptUtil() {
	}

	/** The text filled up with spaces to the length (longer texts stay as they are). */
	public static String fillTrailingSpace(String text, int length) {
		StringBuilder sb = new StringBuilder(text == null ? "" : text);
		while (sb.length() < length) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/** {@code true} for {@code null}, the empty text and texts of blanks only. */
	public static boolean isEmptyString(String text) {
		return text == null || text.isBlank();
	}

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
