package com.calnolio.lisa.widgets.textarea;

import com.calnolio.lisa.widgets.Usable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import ln.base_data.text.TextBlock;
import ln.ui_node.Activatable;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.textarea.SyntaxTextArea}: a scrollable
 * code editor (RSyntaxTextArea) highlighting a language. While it is active, every change of the text
 * is told to the {@link EventListener}s.
 */
public class SyntaxTextArea extends JPanel implements Usable, Activatable, XComponent {

	private static final long serialVersionUID = 1L;

	private final RSyntaxTextArea textArea = new RSyntaxTextArea(10, 60);
	private final transient XWindow window;
	private final transient List<EventListener> listeners = new ArrayList<>();
	private final transient DocumentListener documentListener = new DocumentListener() {
		@Override
		public void insertUpdate(DocumentEvent e) {
			fireEvent();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			fireEvent();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			// attribute changes (highlighting) don't change the text
		}
	};
	private boolean active;
	private boolean usable = true;
	private TextBlock mediaDocumentTitle = TextBlock.NIL;
	private String mediaDocumentURL;

	/**
	 * @param window the window the editor's dialogs belong to
	 */
	public SyntaxTextArea(SyntaxTextAreaType type, XWindow window) {
		super(new BorderLayout());
		this.window = window;
		textArea.setSyntaxEditingStyle(type.getSyntaxStyle());
		textArea.setCodeFoldingEnabled(type == SyntaxTextAreaType.JAVA || type == SyntaxTextAreaType.XML);
		textArea.setAntiAliasingEnabled(true);
		add(new RTextScrollPane(textArea), BorderLayout.CENTER);
	}

	public XWindow getWindow() {
		return window;
	}

	public String getText() {
		return textArea.getText();
	}

	/**
	 * Shows the text (null as empty), the caret at the start.
	 */
	public void setText(String text) {
		textArea.setText(text == null ? "" : text);
		textArea.setCaretPosition(0);
		textArea.discardAllEdits();
	}

	public Highlighter getHighlighter() {
		return textArea.getHighlighter();
	}

	public int getLineOfOffset(int offset) throws BadLocationException {
		return textArea.getLineOfOffset(offset);
	}

	public int getLineStartOffset(int line) throws BadLocationException {
		return textArea.getLineStartOffset(line);
	}

	public void addCaretListener(CaretListener listener) {
		textArea.addCaretListener(listener);
	}

	public void addEventListener(EventListener listener) {
		listeners.add(listener);
	}

	public void removeEventListener(EventListener listener) {
		listeners.remove(listener);
	}

	private void fireEvent() {
		for (EventListener listener : new ArrayList<>(listeners)) {
			listener.eventHappened();
		}
	}

	/**
	 * Starts telling the listeners about text changes.
	 */
	@Override
	public void activate() {
		if (!active) {
			textArea.getDocument().addDocumentListener(documentListener);
			active = true;
		}
	}

	@Override
	public void deactivate() {
		if (active) {
			textArea.getDocument().removeDocumentListener(documentListener);
			active = false;
		}
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		textArea.setEditable(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	/**
	 * @param title the title under which the edited text is documented
	 */
	public void setMediaDocumentTitle(TextBlock title) {
		this.mediaDocumentTitle = title == null ? TextBlock.NIL : title;
	}

	public TextBlock getMediaDocumentTitle() {
		return mediaDocumentTitle;
	}

	/**
	 * @param url the address under which the edited text is documented
	 */
	public void setMediaDocumentURL(String url) {
		this.mediaDocumentURL = url;
	}

	public String getMediaDocumentURL() {
		return mediaDocumentURL;
	}

	/**
	 * Installs the popup menu of the controller.
	 */
	public void setPopupController(SyntaxTextAreaPopupController controller) {
		textArea.setPopupMenu(controller.createPopupMenu());
	}

	@Override
	public void requestFocus() {
		textArea.requestFocus();
	}
}
