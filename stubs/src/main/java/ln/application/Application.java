package ln.application;

/** Stands in for the framework type {@code ln.application.Application}. */
public class Application {
}
