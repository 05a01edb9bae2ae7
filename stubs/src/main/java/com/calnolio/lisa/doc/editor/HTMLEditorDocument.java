package com.calnolio.lisa.doc.editor;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.editor.HTMLEditorDocument}. */
public class HTMLEditorDocument {
}
