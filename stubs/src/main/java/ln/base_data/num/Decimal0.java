package ln.base_data.num;

/** Stands in for the framework type {@code ln.base_data.num.Decimal0}. */
public class Decimal0 {
}
