package ln.base_data.function;

/** Stands in for the framework type {@code ln.base_data.function.SerializableFunction}. */
public class SerializableFunction<T,U> {
}
