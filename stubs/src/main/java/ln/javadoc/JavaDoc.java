package ln.javadoc;

/** Stands in for the framework type {@code ln.javadoc.JavaDoc}. */
public class JavaDoc {
}
