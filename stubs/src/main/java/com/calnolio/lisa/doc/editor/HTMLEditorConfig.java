package com.calnolio.lisa.doc.editor;

import java.util.Set;

import com.calnolio.lisa.doc.AbstractMediaDocumentSource.FileAvailability;
import com.calnolio.lisa.ui.UIContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.editor.HTMLEditorConfig}.
 * <p>
 * What an HTML editor offers: which elements the user may create, whether it shows its buttons, how attached files and
 * images are had, and the text templates.
 */
public interface HTMLEditorConfig {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.editor.HTMLEditorConfig.HTMLEditorElement}. */
	enum HTMLEditorElement {
		PARAGRAPH, LIST, TABLE, HYPERLINK, IMAGE, FILE, TEXT_TEMPLATE, DOT, TODO
	}

	/** @return how attached files are had */
	FileAvailability getMediaDocumentFileAvailability();

	/** @return which symbols the document may show (0: none) */
	byte getMediaDocumentIconAvailableType();

	/** @return the elements the user may create */
	Set<HTMLEditorElement> getAvailableElementsToCreate();

	/** @return whether the editor shows its buttons */
	boolean shouldShowButtonsPanel();

	/** @return the text template {@code id}, or null */
	TextTemplate getTextTemplate(String id);

	/** Lets the user edit the text templates; @return the chosen template, or null */
	TextTemplate showTextTemplateEditor(UIContext uiContext);
}
