package ln.base_data.time.point;

/** Stands in for the framework type {@code ln.base_data.time.point.MonthOfYear}. */
public class MonthOfYear {
}
