package com.calnolio.lisa.doc.editor;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.html.MediaDocument;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.editor.HTMLEditorDocument}.
 * <p>
 * The Swing HTML document that shows the document of a {@link MediaDocumentSource} (e.g. to write it as HTML).
 */
public class HTMLEditorDocument extends HTMLDocument {

	private static final long serialVersionUID = 1L;

	private final transient EmbeddedHTMLEditor editor;
	private final transient MediaDocumentSource source;
	private final transient HTMLEditorConfig config;

	/**
	 * @param editor the editor that shows the document, or null
	 * @param config what the editor offers, or null (read only)
	 */
	public HTMLEditorDocument(EmbeddedHTMLEditor editor, StyleSheet styleSheet, MediaDocumentSource source, HTMLEditorConfig config) {
		super(styleSheet);
		this.editor = editor;
		this.source = source;
		this.config = config;
		reload();
	}

	/** Shows the source's current document. */
	public final void reload() {
		try {
			remove(0, getLength());
			MediaDocument document = source.getMediaDocument();
			new HTMLEditorKit().read(new StringReader((document == null ? new MediaDocument() : document).toHTML()), this, 0);
		} catch (IOException | BadLocationException e) {
			throw new IllegalStateException("can't show the document", e);
		}
	}

	public EmbeddedHTMLEditor getEditor() {
		return editor;
	}

	public MediaDocumentSource getSource() {
		return source;
	}

	public HTMLEditorConfig getConfig() {
		return config;
	}

	/** @return the document as the user sees it, as plain text document */
	public MediaDocument toMediaDocument() {
		try {
			return MediaDocument.fromString(getText(0, getLength()).trim(), false);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}
}
