package ln.base_data.text;

/** Stands in for the framework type {@code ln.base_data.text.Password}. */
public class Password {
}
