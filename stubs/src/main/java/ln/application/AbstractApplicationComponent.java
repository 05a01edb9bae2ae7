package ln.application;

/** Stands in for the framework type {@code ln.application.AbstractApplicationComponent}. */
public abstract class AbstractApplicationComponent {
}
