package ln.application;

/** Stands in for the framework type {@code ln.application.ApplicationComponentID}. */
public class ApplicationComponentID {
}
