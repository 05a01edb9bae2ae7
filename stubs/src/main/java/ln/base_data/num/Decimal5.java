package ln.base_data.num;

/** Stands in for the framework type {@code ln.base_data.num.Decimal5}. */
public class Decimal5 {
}
