package com.calnolio.lisa.doc.html.translation;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.translation.MediaDocumentTranslationException}.
 * <p>
 * A document could not be translated.
 */
public class MediaDocumentTranslationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MediaDocumentTranslationException(String message) {
		super(message);
	}

	public MediaDocumentTranslationException(String message, Throwable cause) {
		super(message, cause);
	}
}
