package ln.base_locale;

/** Stands in for the framework type {@code ln.base_locale.BaseLocaleManager}: the locale of the base system (German). */
public class BaseLocaleManager {

	private BaseLocaleManager() {
	}
}
