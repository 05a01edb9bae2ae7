package ln.base_data.constraints;

/** Stands in for the framework type {@code ln.base_data.constraints.TextLengthDataConstraint}. */
public class TextLengthDataConstraint<T> extends ln.base_data.constraints.DataConstraint<T> {
}
