package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.ThreadUtil}. */
public class ThreadUtil {

	private ThreadUtil() {
	}

	/** Sleeps; an interrupt ends the sleep early and stays set on the thread. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
