package ln.base_data.constraints;

/** Stands in for the framework type {@code ln.base_data.constraints.NumericDataConstraint}. */
public class NumericDataConstraint<T> extends ln.base_data.constraints.DataConstraint<T> {
}
