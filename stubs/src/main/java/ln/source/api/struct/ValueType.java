package ln.source.api.struct;

/** Stands in for the framework type {@code ln.source.api.struct.ValueType}. */
public class ValueType {
}
