package ln.application;

/** Stands in for the framework type {@code ln.application.ApplicationComponent}. */
public class ApplicationComponent {
}
