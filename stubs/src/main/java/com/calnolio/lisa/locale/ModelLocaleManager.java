package com.calnolio.lisa.locale;

import java.util.Locale;

/** Stands in for the framework type {@code com.calnolio.lisa.locale.ModelLocaleManager}: the locale the model (the edited project's data) is kept in, German. */
public class ModelLocaleManager {

	private static final ModelLocaleManager INSTANCE = new ModelLocaleManager(Locale.GERMANY);

	private final Locale locale;

	private ModelLocaleManager(Locale locale) {
		this.locale = locale;
	}

	public static ModelLocaleManager getInstance() {
		return INSTANCE;
	}

	/** The key of the model locale, e.g. "de_DE". */
	public String getKey() {
		return locale.toString();
	}

	public Locale getLocale() {
		return locale;
	}
}
