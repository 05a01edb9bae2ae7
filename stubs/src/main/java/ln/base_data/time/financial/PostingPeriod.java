package ln.base_data.time.financial;

/** Stands in for the framework type {@code ln.base_data.time.financial.PostingPeriod}. */
public class PostingPeriod {
}
