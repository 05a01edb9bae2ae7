package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.SystemUtil}. */
public class SystemUtil {

	private SystemUtil() {
	}

	/** Whether the JVM runs on Windows. */
	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
