package com.calnolio.lisa.widgets.textarea;

import com.calnolio.lisa.ui.UIContext;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rtextarea.RTextArea;

import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.textarea.SyntaxTextAreaPopupController}: the
 * popup menu of a syntax text area: the editing actions, and copying the title and address under which
 * the edited text is documented.
 */
public class SyntaxTextAreaPopupController {

	private final UIContext uiContext;
	private final SyntaxTextArea syntaxTextArea;

	public SyntaxTextAreaPopupController(UIContext uiContext, SyntaxTextArea syntaxTextArea) {
		this.uiContext = uiContext;
		this.syntaxTextArea = syntaxTextArea;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	/**
	 * @return a new popup menu for the text area
	 */
	JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.UNDO_ACTION)));
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.REDO_ACTION)));
		menu.addSeparator();
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.CUT_ACTION)));
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.COPY_ACTION)));
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.PASTE_ACTION)));
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.DELETE_ACTION)));
		menu.addSeparator();
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.SELECT_ALL_ACTION)));
		JMenuItem copyReference = new JMenuItem("Dokumentverweis kopieren");
		copyReference.addActionListener(e -> {
			String title = DisplayDataFormatContextManager.toDisplayString(syntaxTextArea.getMediaDocumentTitle());
			String url = syntaxTextArea.getMediaDocumentURL();
			String reference = url == null || url.isEmpty() ? title : title + " (" + url + ")";
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(reference), null);
		});
		menu.addSeparator();
		menu.add(copyReference);
		return menu;
	}
}
