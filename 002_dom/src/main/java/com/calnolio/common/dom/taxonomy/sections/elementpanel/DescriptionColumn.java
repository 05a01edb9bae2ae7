/*
 * Gives a column a scroll pane that holds an embedded HTML editor over a node's description media
 * document. It also provides the media source behind that editor, with a hyperlink handler that
 * opens clicked links through the global UIController. The scroll pane and its viewport are made
 * transparent, so the column background shows through.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.common.dom.base.detailpanel.DOMMediaDocumentViewerSource;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import javax.swing.JComponent;

/**
 * Column that shows the description of a node in an embedded HTML editor.
 */
public interface DescriptionColumn {

	/**
	 * @param uicontext
	 * @param data
	 * @return a scroll pane with an editor showing the description of the given node.
	 */
	default JComponent createDescriptionValueEditor(UIContext uicontext, AbstractDOMNode data) {
		DOMMediaDocumentViewerSource source = createMediaDocumentSource(data.getDescription());

		// The same source object fills both source arguments of the editor.
		LNScrollPane scroll = LNScrollPane.create(new EmbeddedHTMLEditor(uicontext, source, source));
		scroll.setViewportBorder(null);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		return scroll;
	}

	default DOMMediaDocumentViewerSource createMediaDocumentSource(MediaDocument mediaDoc) {
		DOMMediaDocumentViewerSource source = new DOMMediaDocumentViewerSource();
		source.setMediaDocument(mediaDoc);
		source.setHyperlinkHandler(new MediaDocumentSourceHyperlinkHandler() {

			@Override public boolean isHyperlinkNavigationAvailable() {
				return true;
			}

			@Override public void handleHyperlink(UIContext uicontext, String hyperlink) {
				// The passed uicontext is not used; the link opens in the context of whichever UI
				// container is current when it is clicked.
				UIContext uic2 = UIController.getInstance().getCurrentUIContainer().getUIContext();
				AbstractUserAction open = UIController.getInstance().createOpenHyperlinkUserAction(uic2, hyperlink, false);
				// When the controller builds no action for the link, the click does nothing.
				if (open != null) {
					open.executeNow(null);
				}
			}
		});
		return source;
	}
}
