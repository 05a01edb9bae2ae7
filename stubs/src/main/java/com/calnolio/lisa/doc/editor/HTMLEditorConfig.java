package com.calnolio.lisa.doc.editor;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.editor.HTMLEditorConfig}. */
public interface HTMLEditorConfig {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.editor.HTMLEditorConfig.HTMLEditorElement}. */
	public enum HTMLEditorElement {
		;
	}
}
