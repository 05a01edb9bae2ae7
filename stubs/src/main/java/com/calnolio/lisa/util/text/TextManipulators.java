package com.calnolio.lisa.util.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/** Stands in for the framework type {@code com.calnolio.lisa.util.text.TextManipulators}: edits on the selection of a text component. */
public class TextManipulators {

	private TextManipulators() {
	}

	/** An edit of a text component. */
	@FunctionalInterface
	public interface TextManipulator {
		void manipulate(JTextComponent text) throws BadLocationException;
	}

	/**
	 * Puts {@code prefix} and {@code suffix} around the selection, or takes them away if the selection already has them;
	 * without a selection both are inserted at the caret, which ends up between them.
	 */
	public static TextManipulator createSurroundingTextManipulator(String prefix, String suffix) {
		return text -> {
			Document document = text.getDocument();
			int start = text.getSelectionStart();
			int end = text.getSelectionEnd();
			String selected = document.getText(start, end - start);
			if (selected.length() >= prefix.length() + suffix.length() && selected.startsWith(prefix) && selected.endsWith(suffix)) {
				String inner = selected.substring(prefix.length(), selected.length() - suffix.length());
				document.remove(start, end - start);
				document.insertString(start, inner, null);
				text.select(start, start + inner.length());
			} else {
				document.insertString(end, suffix, null);
				document.insertString(start, prefix, null);
				if (start == end) {
					text.setCaretPosition(start + prefix.length());
				} else {
					text.select(start, end + prefix.length() + suffix.length());
				}
			}
		};
	}

	/**
	 * Puts {@code prefix} at the start of every line the selection touches, or takes it away if all of them already start
	 * with it (after indentation).
	 */
	public static TextManipulator createLineTextManipulator(String prefix) {
		return text -> {
			Document document = text.getDocument();
			Element root = document.getDefaultRootElement();
			int first = root.getElementIndex(text.getSelectionStart());
			int last = root.getElementIndex(Math.max(text.getSelectionStart(), text.getSelectionEnd() - 1));
			boolean allPrefixed = true;
			for (int i = first; i <= last && allPrefixed; i++) {
				allPrefixed = lineText(document, root.getElement(i)).stripLeading().startsWith(prefix);
			}
			for (int i = last; i >= first; i--) {
				Element line = root.getElement(i);
				if (allPrefixed) {
					String content = lineText(document, line);
					int at = content.indexOf(prefix);
					document.remove(line.getStartOffset() + at, prefix.length());
				} else {
					document.insertString(line.getStartOffset(), prefix, null);
				}
			}
		};
	}

	private static String lineText(Document document, Element line) throws BadLocationException {
		return document.getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset());
	}
}
