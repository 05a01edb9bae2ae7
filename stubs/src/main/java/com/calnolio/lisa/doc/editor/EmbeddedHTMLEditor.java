package com.calnolio.lisa.doc.editor;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.ui.UIContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor}.
 * <p>
 * Shows the document of a {@link MediaDocumentSource} as HTML and follows its changes. When the configuration lets the
 * user create elements the text is editable and the user's changes go to the source (as plain paragraphs); otherwise
 * it is read only and its links are followed by the source's hyperlink handler.
 */
public class EmbeddedHTMLEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	private final transient UIContext uiContext;
	private final transient MediaDocumentSource source;
	private final transient HTMLEditorConfig config;
	private final JEditorPane pane = new JEditorPane();
	private final HTMLEditorDocument document;
	private boolean reloading;
	private boolean editing;
	private final transient ChangeListener sourceListener = e -> {
		if (!editing) {
			reload();
		}
	};

	public EmbeddedHTMLEditor(UIContext uiContext, MediaDocumentSource source, HTMLEditorConfig config) {
		super(new BorderLayout());
		this.uiContext = uiContext;
		this.source = source;
		this.config = config;
		HTMLEditorKit kit = new HTMLEditorKit();
		pane.setEditorKit(kit);
		document = new HTMLEditorDocument(this, kit.getStyleSheet(), source, config);
		pane.setDocument(document);
		boolean editable = config != null && !config.getAvailableElementsToCreate().isEmpty();
		pane.setEditable(editable);
		add(pane, BorderLayout.CENTER);
		source.addChangeListener(sourceListener);
		document.addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				edited();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				edited();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				// attribute changes don't change the text
			}
		});
		pane.addHyperlinkListener(e -> {
			MediaDocumentSourceHyperlinkHandler handler = source.getHyperlinkHandler();
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && handler != null && handler.isHyperlinkNavigationAvailable()) {
				handler.handleHyperlink(uiContext, e.getDescription());
			}
		});
	}

	/** @return the source of the shown document */
	public MediaDocumentSource getDocumentSource() {
		return source;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	public HTMLEditorConfig getConfig() {
		return config;
	}

	private void reload() {
		reloading = true;
		try {
			document.reload();
		} finally {
			reloading = false;
		}
	}

	private void edited() {
		if (!reloading && pane.isEditable()) {
			editing = true;
			try {
				source.changedByEditor(document::toMediaDocument);
			} finally {
				editing = false;
			}
		}
	}
}
