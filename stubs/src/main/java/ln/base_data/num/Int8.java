package ln.base_data.num;

/** Stands in for the framework type {@code ln.base_data.num.Int8}. */
public class Int8 {
}
