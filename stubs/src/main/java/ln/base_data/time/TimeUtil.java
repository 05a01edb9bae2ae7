package ln.base_data.time;

/** Stands in for the framework type {@code ln.base_data.time.TimeUtil}. */
public class TimeUtil {
}
