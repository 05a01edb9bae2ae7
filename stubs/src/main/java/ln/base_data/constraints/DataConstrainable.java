package ln.base_data.constraints;

/** Stands in for the framework type {@code ln.base_data.constraints.DataConstrainable}. */
public class DataConstrainable {
}
