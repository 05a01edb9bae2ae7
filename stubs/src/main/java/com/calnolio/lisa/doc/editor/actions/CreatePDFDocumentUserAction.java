package com.calnolio.lisa.doc.editor.actions;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.PdfWriter;

import ln.base_data.Data;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.editor.actions.CreatePDFDocumentUserAction}.
 * <p>
 * Prints the documents of its sources (Swing printing of their HTML) or saves them as one PDF file (written by
 * OpenPDF), as its {@link CreatePDFDocumentConfig} says. Several sources follow each other, each under its title.
 */
public class CreatePDFDocumentUserAction extends AbstractUserAction {

	private static final long serialVersionUID = 1L;

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.editor.actions.CreatePDFDocumentUserAction.UserActionBuilder}. */
	public static class UserActionBuilder {

		private UIContext uiContext;
		private XWindow owner;
		private Data actionTitle;
		private CreatePDFDocumentConfig config = CreatePDFDocumentConfig.createPrint16();
		private final List<MediaDocumentSource> sources = new ArrayList<>();

		public UserActionBuilder() {
		}

		public UserActionBuilder setUIContext(UIContext uiContext) {
			this.uiContext = uiContext;
			return this;
		}

		/** Sets the window the action's dialogs belong to. */
		public UserActionBuilder setOwner(XWindow owner) {
			this.owner = owner;
			return this;
		}

		/** Sets the action's name. */
		public UserActionBuilder setActionTitle(Data actionTitle) {
			this.actionTitle = actionTitle;
			return this;
		}

		public UserActionBuilder setPDFDocumentConfig(CreatePDFDocumentConfig config) {
			this.config = config;
			return this;
		}

		/** Sets the one source of the document. */
		public UserActionBuilder setSource(MediaDocumentSource source) {
			sources.clear();
			sources.add(source);
			return this;
		}

		/** Sets the sources of the documents, in order. */
		public UserActionBuilder setSources(List<? extends MediaDocumentSource> newSources) {
			sources.clear();
			sources.addAll(newSources);
			return this;
		}
	}

	private final XWindow owner;
	private final CreatePDFDocumentConfig config;
	private final transient List<MediaDocumentSource> sources;

	public CreatePDFDocumentUserAction(UserActionBuilder builder) {
		super(builder.uiContext, builder.actionTitle, builder.config.getSymbol());
		this.owner = builder.owner;
		this.config = builder.config;
		this.sources = new ArrayList<>(builder.sources);
		setTooltip(getName());
	}

	/** @return the window the action's dialogs belong to, or null */
	public XWindow getOwner() {
		return owner;
	}

	@Override
	protected void execute(ActionEvent e) {
		MediaDocument document = combinedDocument();
		try {
			if (config.getTarget() == CreatePDFDocumentConfig.Target.PRINT) {
				JEditorPane pane = new JEditorPane("text/html", document.toHTML());
				pane.print();
			} else {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new FileNameExtensionFilter("PDF", "pdf"));
				if (chooser.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					if (!file.getName().toLowerCase().endsWith(".pdf")) {
						file = new File(file.getParentFile(), file.getName() + ".pdf");
					}
					try (OutputStream out = new FileOutputStream(file)) {
						writePDF(document, out);
					}
				}
			}
		} catch (PrinterException | IOException ex) {
			throw new IllegalStateException("can't create the document", ex);
		}
	}

	/** @return the documents of all sources; with several, each under its title */
	private MediaDocument combinedDocument() {
		if (sources.size() == 1) {
			return sources.get(0).getMediaDocument();
		}
		MediaDocument combined = new MediaDocument();
		for (MediaDocumentSource source : sources) {
			Data title = source.getMediaDocumentTitle();
			if (title != null && !title.isNIL()) {
				combined.addBlock(new ParagraphBlock(new TextContent(title.toString(), "c_strong")));
			}
			for (MediaBlock block : source.getMediaDocument().getBlockChildren()) {
				combined.addBlock(block);
			}
		}
		return combined;
	}

	/** Writes {@code document} as PDF to {@code out}. */
	public static void writePDF(MediaDocument document, OutputStream out) throws IOException {
		Document pdf = new Document();
		try {
			PdfWriter.getInstance(pdf, out);
			pdf.open();
			for (Element element : HTMLWorker.parseToList(new StringReader(document.toHTML()), null)) {
				pdf.add(element);
			}
		} catch (DocumentException e) {
			throw new IOException("can't write the PDF", e);
		} finally {
			if (pdf.isOpen()) {
				pdf.close();
			}
		}
	}
}
