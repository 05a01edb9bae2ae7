package ln.source.api.struct;

/** Stands in for the framework type {@code ln.source.api.struct.StructValueType}: the type of a struct: the names and types of its fields. */
public interface StructValueType extends ValueType {
	/** The number of fields. */
	int getSize();

	ValueType getSubType(int index);

	String getFieldIdentifier(int index);
}
