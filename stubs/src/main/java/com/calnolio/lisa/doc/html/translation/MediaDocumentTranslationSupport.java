package com.calnolio.lisa.doc.html.translation;

import com.calnolio.lisa.doc.embedded.MediaDocumentObject;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.translation.MediaDocumentTranslationSupport}.
 * <p>
 * Gives the translations a {@link MediaDocumentTranslater} puts into a document.
 *
 * @param <L> the kind of the language
 */
public interface MediaDocumentTranslationSupport<L> {

	/** @return the translation of the text {@code origin} into {@code language} */
	TranslationResult<String> getTranslation(String origin, L language);

	/** @return the object that replaces the embedded object {@code linkNumber} in {@code language} */
	TranslationResult<MediaDocumentObject> getTranslatedMediaDocumentObject(int linkNumber, L language);
}
