package com.calnolio.lisa.doc.editor;

import java.util.EnumSet;
import java.util.Set;

import com.calnolio.lisa.doc.AbstractMediaDocumentSource.FileAvailability;
import com.calnolio.lisa.ui.UIContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig}.
 * <p>
 * The configuration of an editor that only shows: nothing to create, no buttons, no files, no templates.
 */
public class ReadOnlyHTMLEditorConfig implements HTMLEditorConfig {

	@Override
	public FileAvailability getMediaDocumentFileAvailability() {
		return FileAvailability.NO;
	}

	@Override
	public byte getMediaDocumentIconAvailableType() {
		return 0;
	}

	@Override
	public Set<HTMLEditorElement> getAvailableElementsToCreate() {
		return EnumSet.noneOf(HTMLEditorElement.class);
	}

	@Override
	public boolean shouldShowButtonsPanel() {
		return false;
	}

	@Override
	public TextTemplate getTextTemplate(String id) {
		return null;
	}

	@Override
	public TextTemplate showTextTemplateEditor(UIContext uiContext) {
		return null;
	}
}
