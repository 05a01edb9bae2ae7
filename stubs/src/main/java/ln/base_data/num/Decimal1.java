package ln.base_data.num;

/** Stands in for the framework type {@code ln.base_data.num.Decimal1}. */
public class Decimal1 {
}
