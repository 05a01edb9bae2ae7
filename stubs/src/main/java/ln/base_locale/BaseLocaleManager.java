package ln.base_locale;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DefaultDataFormatContext;

/** Stands in for the framework type {@code ln.base_locale.BaseLocaleManager}: the locale of the base system (German). */
public class BaseLocaleManager {

	private BaseLocaleManager() {
	}

	/** The format context of the base system: German. */
	public static DataFormatContext getDataFormatContext() {
		return DefaultDataFormatContext.DE;
	}
}
