package ln.application.spi;

/** Stands in for the framework type {@code ln.application.spi.DefaultApplicationComponentBuilder}. */
public class DefaultApplicationComponentBuilder implements ln.application.spi.ApplicationComponentBuilder {
}
