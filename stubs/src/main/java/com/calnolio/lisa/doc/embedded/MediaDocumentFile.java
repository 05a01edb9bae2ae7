package com.calnolio.lisa.doc.embedded;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.embedded.MediaDocumentFile}. */
public class MediaDocumentFile {
}
