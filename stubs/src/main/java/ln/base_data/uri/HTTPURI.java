package ln.base_data.uri;

/** Stands in for the framework type {@code ln.base_data.uri.HTTPURI}. */
public class HTTPURI {
}
