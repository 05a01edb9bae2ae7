package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.ThrowableUtil}. */
public class ThrowableUtil {

	private ThrowableUtil() {
	}

	/** The innermost cause of {@code throwable} (itself if it has none). */
	public static Throwable getCause(Throwable throwable) {
		Throwable cause = throwable;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		return cause;
	}
}
