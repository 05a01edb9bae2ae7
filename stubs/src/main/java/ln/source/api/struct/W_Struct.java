package ln.source.api.struct;

/** Stands in for the framework type {@code ln.source.api.struct.W_Struct}. */
public interface W_Struct {
}
