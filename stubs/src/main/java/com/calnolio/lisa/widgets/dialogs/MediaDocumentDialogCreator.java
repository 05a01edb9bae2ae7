package com.calnolio.lisa.widgets.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.MediaDocumentDialogCreator}: shows a
 * document (a report) read-only in a dialog with a "Schließen" button; links go to the hyperlink handler.
 */
public class MediaDocumentDialogCreator {

	private MediaDocumentDialogCreator() {
	}

	public static void showDialog(XWindow parent, UIContext uiContext, Data<?> title, MediaDocument document, int width, int height,
			boolean modal) {
		showDialog(parent, uiContext, title, document, null, width, height, modal);
	}

	/**
	 * @param hyperlinkHandler handles clicked links, or {@code null}
	 * @param modal whether the dialog blocks until closed
	 */
	public static void showDialog(XWindow parent, UIContext uiContext, Data<?> title, MediaDocument document,
			MediaDocumentSourceHyperlinkHandler hyperlinkHandler, int width, int height, boolean modal) {
		Component owner = DialogSupport.owner(parent, uiContext);
		Window window = owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner);
		JDialog dialog = new JDialog(window, SwingData.text(title), modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL
				: java.awt.Dialog.ModalityType.MODELESS);
		JEditorPane pane = new JEditorPane("text/html", document == null ? "" : document.toHTML());
		pane.setEditable(false);
		pane.setCaretPosition(0);
		if (hyperlinkHandler != null && hyperlinkHandler.isHyperlinkNavigationAvailable()) {
			pane.addHyperlinkListener(e -> {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					hyperlinkHandler.handleHyperlink(uiContext, e.getDescription());
				}
			});
		}
		JScrollPane scroll = new JScrollPane(pane);
		scroll.setPreferredSize(new Dimension(width, height));
		JButton close = new JButton("Schlie\u00dfen");
		close.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel();
		buttons.add(close);
		dialog.getContentPane().add(scroll, java.awt.BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, java.awt.BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(close);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
