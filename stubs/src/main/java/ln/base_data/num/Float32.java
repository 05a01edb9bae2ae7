package ln.base_data.num;

/** Stands in for the framework type {@code ln.base_data.num.Float32}. */
public class Float32 {
}
