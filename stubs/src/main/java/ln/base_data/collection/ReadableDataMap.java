package ln.base_data.collection;

/** Stands in for the framework type {@code ln.base_data.collection.ReadableDataMap}. */
public class ReadableDataMap<T,U> {
}
