package ln.base_data.constraints;

/** Stands in for the framework type {@code ln.base_data.constraints.VarCharDataConstraint}. */
public class VarCharDataConstraint extends ln.base_data.constraints.DataConstraint<Object> {
}
