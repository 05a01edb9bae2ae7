package ln.source.api.struct;

/** Stands in for the framework type {@code ln.source.api.struct.R_Struct}. */
public interface R_Struct {
}
