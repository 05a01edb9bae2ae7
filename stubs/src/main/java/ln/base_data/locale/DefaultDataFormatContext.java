package ln.base_data.locale;

import java.util.Locale;

/** Stands in for the framework type {@code ln.base_data.locale.DefaultDataFormatContext}: the fixed contexts. */
public enum DefaultDataFormatContext implements DataFormatContext {
	/** German (Germany). */
	DE(Locale.GERMANY);

	private final Locale locale;

	DefaultDataFormatContext(Locale locale) {
		this.locale = locale;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}
}
