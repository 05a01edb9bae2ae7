package ln.base_data.time.point;

/** Stands in for the framework type {@code ln.base_data.time.point.UTC_MS}. */
public class UTC_MS {
}
