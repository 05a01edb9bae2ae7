package com.calnolio.lisa.doc;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.MediaDocumentSource}. */
public class MediaDocumentSource {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.MediaDocumentSource.EditorCallback}. */
	public static class EditorCallback {
	}
}
