package com.calnolio.lisa.doc.editor;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig}. */
public class ReadOnlyHTMLEditorConfig {
}
