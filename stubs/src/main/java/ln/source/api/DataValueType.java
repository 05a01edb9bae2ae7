package ln.source.api;

/** Stands in for the framework type {@code ln.source.api.DataValueType}. */
public class DataValueType {
}
