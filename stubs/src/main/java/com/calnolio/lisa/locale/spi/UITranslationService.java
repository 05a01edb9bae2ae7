package com.calnolio.lisa.locale.spi;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;

/** Stands in for the framework type {@code com.calnolio.lisa.locale.spi.UITranslationService}: the language the UI texts are shown in. */
public class UITranslationService {

	private final LanguageTag languageTag;
	private final DataFormatContext dataFormatContext;

	public UITranslationService(LanguageTag languageTag, DataFormatContext dataFormatContext) {
		this.languageTag = languageTag;
		this.dataFormatContext = dataFormatContext;
	}

	/** The key of the language, e.g. "de_DE" (handed to started programs). */
	public String getKey() {
		return languageTag.getLocale().toString();
	}

	public LanguageTag getLanguageTag() {
		return languageTag;
	}

	/** The context texts and values are formatted with for this language. */
	public DataFormatContext getDataFormatContext() {
		return dataFormatContext;
	}
}
