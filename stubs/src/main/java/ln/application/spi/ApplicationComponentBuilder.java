package ln.application.spi;

/** Stands in for the framework type {@code ln.application.spi.ApplicationComponentBuilder}. */
public interface ApplicationComponentBuilder {
}
