package ln.base_locale;

/** Stands in for the framework type {@code ln.base_locale.BaseLocaleManager}. */
public class BaseLocaleManager {
}
