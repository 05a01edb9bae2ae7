package com.calnolio.lisa.doc.html.translation;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.html.translation.MediaDocumentTranslationSupport}. */
public interface MediaDocumentTranslationSupport<T> {
}
