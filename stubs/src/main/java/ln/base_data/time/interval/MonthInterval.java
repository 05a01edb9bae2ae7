package ln.base_data.time.interval;

/** Stands in for the framework type {@code ln.base_data.time.interval.MonthInterval}. */
public class MonthInterval {
}
