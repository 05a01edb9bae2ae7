package com.calnolio.lisa.doc.html.translation;

import java.util.List;

import com.calnolio.lisa.doc.embedded.MediaDocumentObject;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.TextContent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.translation.MediaDocumentTranslater}.
 * <p>
 * Translates a document in place: each text (and hyperlink text) is replaced by its translation, each embedded object
 * by the object for the language.
 */
public final class MediaDocumentTranslater {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.html.translation.MediaDocumentTranslater.TranslationState}. */
	public enum TranslationState {
		/** Nothing was translated. */
		NONE,
		/** Some parts were translated. */
		PARTIAL,
		/** Every part was translated. */
		COMPLETE
	}

	private MediaDocumentTranslater() {
	}

	/**
	 * Translates {@code document} into {@code language}.
	 *
	 * @return how much was translated (a document without parts counts as complete)
	 */
	public static <L> TranslationState translate(MediaDocument document, MediaDocumentTranslationSupport<L> support, L language) {
		List<MediaContent> contents = document.getContentChildren();
		int found = 0;
		for (MediaContent content : contents) {
			MediaContent replacement;
			boolean translated;
			if (content instanceof MediaDocumentObject) {
				TranslationResult<MediaDocumentObject> result = support
						.getTranslatedMediaDocumentObject(((MediaDocumentObject) content).getObjectID(), language);
				translated = result.isFound();
				replacement = result.getValue() == null ? content : result.getValue();
			} else if (content instanceof TextContent) {
				TextContent text = (TextContent) content;
				TranslationResult<String> result = support.getTranslation(text.getText(), language);
				translated = result.isFound();
				String value = result.getValue() == null ? text.getText() : result.getValue();
				replacement = content instanceof HyperlinkContent ? new HyperlinkContent(value, ((HyperlinkContent) content).getHyperlink())
						: new TextContent(value, text.getCharacterStyleID());
			} else {
				throw new MediaDocumentTranslationException("can't translate " + content.getClass().getName());
			}
			if (translated) {
				found++;
				if (replacement != content) {
					document.replaceContent(content, replacement);
				}
			}
		}
		if (found == contents.size()) {
			return TranslationState.COMPLETE;
		}
		return found == 0 ? TranslationState.NONE : TranslationState.PARTIAL;
	}
}
