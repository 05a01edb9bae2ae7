package com.calnolio.lisa.widgets.textarea;

import com.calnolio.lisa.util.Manipulator;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.textarea.TextAreaManipulationType}: the
 * edits of the selected text of a code area: enclose it in quotes, (un)comment it as a block, or
 * (un)comment its lines.
 */
public enum TextAreaManipulationType {
	DOUBLE_QUOTES, SINGLE_QUOTES, BLOCK_COMMENT, LINE_COMMENT;

	/**
	 * @return the edit, applied to a text area's selection
	 */
	public Manipulator<JTextArea> createManipulator() {
		switch (this) {
			case DOUBLE_QUOTES:
				return area -> enclose(area, "\"", "\"");
			case SINGLE_QUOTES:
				return area -> enclose(area, "'", "'");
			case BLOCK_COMMENT:
				return TextAreaManipulationType::toggleBlockComment;
			default:
				return TextAreaManipulationType::toggleLineComments;
		}
	}

	private static void enclose(JTextArea area, String before, String after) {
		int start = area.getSelectionStart();
		int end = area.getSelectionEnd();
		String selected = area.getSelectedText() == null ? "" : area.getSelectedText();
		area.replaceSelection(before + selected + after);
		area.select(start, end + before.length() + after.length());
	}

	private static void toggleBlockComment(JTextArea area) {
		String selected = area.getSelectedText() == null ? "" : area.getSelectedText();
		int start = area.getSelectionStart();
		String replaced = selected.startsWith("/*") && selected.endsWith("*/") && selected.length() >= 4
				? selected.substring(2, selected.length() - 2)
				: "/*" + selected + "*/";
		area.replaceSelection(replaced);
		area.select(start, start + replaced.length());
	}

	private static void toggleLineComments(JTextArea area) {
		try {
			int firstLine = area.getLineOfOffset(area.getSelectionStart());
			int endOffset = Math.max(area.getSelectionStart(), area.getSelectionEnd() - (area.getSelectionEnd() > area.getSelectionStart() ? 1 : 0));
			int lastLine = area.getLineOfOffset(endOffset);
			boolean allCommented = true;
			for (int line = firstLine; line <= lastLine; line++) {
				allCommented &= lineText(area, line).trim().startsWith("//");
			}
			for (int line = lastLine; line >= firstLine; line--) {
				int lineStart = area.getLineStartOffset(line);
				String text = lineText(area, line);
				if (allCommented) {
					int index = text.indexOf("//");
					area.replaceRange("", lineStart + index, lineStart + index + 2);
				} else {
					area.insert("//", lineStart);
				}
			}
			area.select(area.getLineStartOffset(firstLine), area.getLineEndOffset(lastLine));
		} catch (BadLocationException e) {
			throw new IllegalStateException("selection outside the text", e);
		}
	}

	private static String lineText(JTextArea area, int line) throws BadLocationException {
		int start = area.getLineStartOffset(line);
		int end = area.getLineEndOffset(line);
		return area.getText(start, end - start);
	}
}
