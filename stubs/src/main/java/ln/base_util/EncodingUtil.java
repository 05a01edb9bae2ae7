package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.EncodingUtil}. */
public class EncodingUtil {
}
