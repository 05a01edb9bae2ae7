package ln.base_data.constraints;

/** Stands in for the framework type {@code ln.base_data.constraints.TextLengthDataConstrainable}: marks texts that can be restricted to a length ({@link TextLengthDataConstraint}). */
public interface TextLengthDataConstrainable extends DataConstrainable {
}
