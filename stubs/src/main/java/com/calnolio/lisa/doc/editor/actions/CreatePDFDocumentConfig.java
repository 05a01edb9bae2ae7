package com.calnolio.lisa.doc.editor.actions;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.editor.actions.CreatePDFDocumentConfig}. */
public class CreatePDFDocumentConfig {
}
