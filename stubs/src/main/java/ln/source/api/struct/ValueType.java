package ln.source.api.struct;

/** Stands in for the framework type {@code ln.source.api.struct.ValueType}: the type of the values of a struct field. */
public interface ValueType {
	/** {@code true} when the value is of this type. */
	boolean isInstance(Object value);
}
