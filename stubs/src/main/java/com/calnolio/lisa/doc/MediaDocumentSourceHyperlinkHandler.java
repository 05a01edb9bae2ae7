package com.calnolio.lisa.doc;

import com.calnolio.lisa.ui.UIContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler}.
 * <p>
 * Follows the hyperlinks of a document.
 */
public interface MediaDocumentSourceHyperlinkHandler {

	/** @return whether hyperlinks can be followed now */
	boolean isHyperlinkNavigationAvailable();

	/** Follows {@code hyperlink}. */
	void handleHyperlink(UIContext context, String hyperlink);
}
