package ln.base_lang;

/** Stands in for the framework type {@code ln.base_lang.ServiceProvider}. */
public class ServiceProvider {
}
