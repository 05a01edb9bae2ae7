package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNFileNameEditor}. */
public class LNFileNameEditor {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNFileNameEditor.FileNameEditorMode}. */
	public enum FileNameEditorMode {
		MODE_DIRECTORY, MODE_OPEN_FILE;
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNFileNameEditor.LNFileNameEditorBuilder}. */
	public static class LNFileNameEditorBuilder {
	}
}
