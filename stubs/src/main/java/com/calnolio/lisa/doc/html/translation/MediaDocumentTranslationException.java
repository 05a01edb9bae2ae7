package com.calnolio.lisa.doc.html.translation;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.html.translation.MediaDocumentTranslationException}. */
public class MediaDocumentTranslationException extends java.lang.RuntimeException {
}
