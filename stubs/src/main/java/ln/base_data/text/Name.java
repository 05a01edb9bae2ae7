package ln.base_data.text;

/** Stands in for the framework type {@code ln.base_data.text.Name}. */
public class Name extends ln.base_data.Data<Object> {
}
