package ln.base_data;

/** Stands in for the framework type {@code ln.base_data.NaturalOrderedData}. */
public class NaturalOrderedData {
}
