package ln.base_data.num;

/** Stands in for the framework type {@code ln.base_data.num.Int16}. */
public class Int16 {
}
