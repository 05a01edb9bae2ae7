package com.calnolio.lisa.doc;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.AbstractMediaDocumentSource}. */
public abstract class AbstractMediaDocumentSource {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.AbstractMediaDocumentSource.FileAvailability}. */
	public enum FileAvailability {
		;
	}
}
