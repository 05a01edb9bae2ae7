package ln.base_data.identifier;

/** Stands in for the framework type {@code ln.base_data.identifier.UUIDable}. */
public interface UUIDable {
}
