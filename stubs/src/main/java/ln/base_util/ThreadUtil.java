package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.ThreadUtil}. */
public class ThreadUtil {
}
