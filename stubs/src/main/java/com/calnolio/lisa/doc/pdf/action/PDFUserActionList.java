package com.calnolio.lisa.doc.pdf.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.editor.actions.CreatePDFDocumentConfig;
import com.calnolio.lisa.doc.editor.actions.CreatePDFDocumentUserAction;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.pdf.action.PDFUserActionList}.
 * <p>
 * The menu that prints documents or saves them as PDF.
 */
public class PDFUserActionList extends UserActionList {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.pdf.action.PDFUserActionList.PDFUserActionListBuilder}. */
	public static class PDFUserActionListBuilder {

		private final UIContext uiContext;
		private final List<MediaDocumentSource> sources = new ArrayList<>();

		public PDFUserActionListBuilder(UIContext uiContext) {
			this.uiContext = uiContext;
		}

		/** Sets the sources of the documents, in order. */
		public PDFUserActionListBuilder setMediaDocumentSources(MediaDocumentSource... newSources) {
			sources.clear();
			sources.addAll(Arrays.asList(newSources));
			return this;
		}

		public PDFUserActionList build() {
			return new PDFUserActionList(uiContext, sources);
		}
	}

	private PDFUserActionList(UIContext uiContext, List<MediaDocumentSource> sources) {
		super(UIText.DE("Drucken"));
		add(new CreatePDFDocumentUserAction(new CreatePDFDocumentUserAction.UserActionBuilder().setUIContext(uiContext)
				.setActionTitle(UIText.DE("Drucken")).setPDFDocumentConfig(CreatePDFDocumentConfig.createPrint16()).setSources(sources)));
		add(new CreatePDFDocumentUserAction(new CreatePDFDocumentUserAction.UserActionBuilder().setUIContext(uiContext)
				.setActionTitle(UIText.DE("Speichern")).setPDFDocumentConfig(CreatePDFDocumentConfig.createSave16()).setSources(sources)));
	}
}
