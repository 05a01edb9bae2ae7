package ln.base_data.constraints;

/** Stands in for the framework type {@code ln.base_data.constraints.DataConstrainable}: marks values whose type can be restricted by a {@link DataConstraint}. */
public interface DataConstrainable {
}
