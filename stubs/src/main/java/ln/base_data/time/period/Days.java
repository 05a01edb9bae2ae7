package ln.base_data.time.period;

/** Stands in for the framework type {@code ln.base_data.time.period.Days}. */
public class Days {
}
