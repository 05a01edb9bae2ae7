package com.calnolio.lisa.doc.html.translation;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.html.translation.MediaDocumentTranslater}. */
public class MediaDocumentTranslater {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.html.translation.MediaDocumentTranslater.TranslationState}. */
	public enum TranslationState {
		NONE;
	}
}
