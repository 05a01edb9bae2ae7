package ln.base_data.text;

/** Stands in for the framework type {@code ln.base_data.text.Identifier}. */
public class Identifier extends ln.base_data.Data<Object> {
}
