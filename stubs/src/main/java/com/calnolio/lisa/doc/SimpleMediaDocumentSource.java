package com.calnolio.lisa.doc;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.SimpleMediaDocumentSource}. */
public class SimpleMediaDocumentSource {
}
