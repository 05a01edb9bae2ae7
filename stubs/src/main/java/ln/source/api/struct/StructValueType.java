package ln.source.api.struct;

/** Stands in for the framework type {@code ln.source.api.struct.StructValueType}. */
public class StructValueType {
}
