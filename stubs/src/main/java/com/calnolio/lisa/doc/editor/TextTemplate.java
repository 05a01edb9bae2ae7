package com.calnolio.lisa.doc.editor;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.editor.TextTemplate}. */
public class TextTemplate {
}
