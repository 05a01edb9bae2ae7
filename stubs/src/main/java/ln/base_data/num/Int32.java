package ln.base_data.num;

/** Stands in for the framework type {@code ln.base_data.num.Int32}. */
public class Int32 extends ln.base_data.Data<Object> {
}
