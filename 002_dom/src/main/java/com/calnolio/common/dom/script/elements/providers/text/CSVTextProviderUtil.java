package com.calnolio.common.dom.script.elements.providers.text;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionException;
import ln.ui_x.dialog.DialogBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for reading text and CSV files: the encodings offered, a reader that applies the row
 * settings of a text file container, and a preview of the file.
 */
public final class CSVTextProviderUtil {

	/** The encodings offered for text files; the first is the default. */
	public static final String[] ENCODING_LIST = { StandardCharsets.UTF_8.name(), "windows-1252", StandardCharsets.ISO_8859_1.name(), "ISO-8859-15",
	        StandardCharsets.UTF_16.name(), StandardCharsets.US_ASCII.name() };

	/** the number of lines the file preview shows at most */
	private static final int PREVIEW_LINES = 1000;

	private CSVTextProviderUtil() {
	}

	public static String getDefaultEncoding() {
		// The first entry of ENCODING_LIST is the default; reordering the list changes it.
		return ENCODING_LIST[0];
	}

	/**
	 * @return the next line of the reader without its row separator, or null at the end
	 */
	@Nullable
	public static String readLine(LineFilterReader reader) throws IOException {
		return reader.readFilteredLine();
	}

	/**
	 * Shows the beginning of the container's file (as its rows are read) in a dialog.
	 */
	public static void showFileInDialog(PipelineEntryElement element, DOMUIContext uiContext, TextFileProviderContainer container) {
		StringBuilder text = new StringBuilder();
		// No execution context exists for the preview, hence null. Both the reader and the stream
		// are closed even when reading fails.
		try (InputStream inputStream = container.createInputStream(element, null, uiContext.getExecutionPropertiesMap());
		        LineFilterReader reader = new LineFilterReader(new InputStreamReader(inputStream, container.getEncoding()), container, PREVIEW_LINES)) {
			for (String line = readLine(reader); line != null; line = readLine(reader)) {
				// Rows are rejoined with '\n', whatever row separator the file uses.
				text.append(line).append('\n');
			}
		} catch (IOException | ScriptExecutionException e) {
			// On any read error only the message is shown, never a partial preview.
			LNOptionPane.showErrorMessage(uiContext.getXWindow(), UIText.DE("Datei anzeigen"), LNException.getMessageDataFrom(e));
			return;
		}
		LNTextArea textArea = new LNTextArea(Text.safeValueOf(text.toString()));
		textArea.setEditable(false);
		DialogBuilder.forSimple(uiContext).title(UIText.DE("Datei anzeigen")).owner(uiContext).content(LNScrollPane.create(textArea)).preferredSize(800, 600)
		        .create().show();
	}

	/**
	 * Reads the rows of a text file as a text container configures them: the rows before the first
	 * data row are skipped, rows end at the configured row separator (or at a line break) and are
	 * handed on ending with a line break, and at most the given number of rows is read.
	 */
	public static class LineFilterReader extends Reader {

		private final Reader in;
		@Nullable
		private final String rowSeparator;
		private final long firstDataRow;
		private final int maxLines;

		private int linesRead;
		private boolean skipped;
		private int pushedBack = -1;
		/** the current row with its line break, being handed out by {@link #read} */
		private String buffer = "";
		private int position;

		/**
		 * @param maxLines the number of rows read at most, -1 for all
		 */
		public LineFilterReader(InputStreamReader in, TextFileProviderContainer container, int maxLines) {
			// Buffered, because rows are read one character at a time.
			this.in = new BufferedReader(in);
			// An empty separator counts as none, so rows end at line breaks.
			this.rowSeparator = container.getRowSeperator() == null || container.getRowSeperator().isEmpty() ? null : container.getRowSeperator();
			// A first data row below 1 reads from the first row.
			this.firstDataRow = Math.max(1, container.getFirstDataRow());
			this.maxLines = maxLines;
		}

		@Override
		public int read(char[] cbuf, int off, int len) throws IOException {
			// The Reader contract requires 0 for a zero-length request, even at the end of the
			// input.
			if (len == 0) {
				return 0;
			}
			// An empty row still yields "\n", so -1 comes only after the last row.
			if (position >= buffer.length()) {
				String line = readFilteredLine();
				if (line == null) {
					return -1;
				}
				buffer = line + '\n';
				position = 0;
			}
			// At most the rest of the current row is returned per call, so a call can return fewer
			// than len characters.
			int count = Math.min(len, buffer.length() - position);
			buffer.getChars(position, position + count, cbuf, off);
			position += count;
			return count;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}

		/**
		 * @return the next row to hand on, or null at the end of the file or when enough rows were
		 *         read
		 */
		@Nullable
		String readFilteredLine() throws IOException {
			// Skipping happens once, on the first call. Skipped rows do not count toward maxLines.
			// Example: firstDataRow 3 skips rows 1 and 2.
			if (!skipped) {
				skipped = true;
				for (long i = 1; i < firstDataRow; i++) {
					if (readRawLine() == null) {
						return null;
					}
				}
			}
			// A negative maxLines reads all rows; 0 reads none.
			if (maxLines >= 0 && linesRead >= maxLines) {
				return null;
			}
			String line = readRawLine();
			if (line != null) {
				linesRead++;
			}
			return line;
		}

		@Nullable
		private String readRawLine() throws IOException {
			StringBuilder line = new StringBuilder();
			int c = nextChar();
			// Null only when the input is already at its end. A last row without a terminator is
			// still returned.
			if (c < 0) {
				return null;
			}
			while (c >= 0) {
				if (rowSeparator == null) {
					if (c == '\n') {
						break;
					}
					// "\r\n" and a lone "\r" both end a row. The character after a lone "\r" is
					// kept for the next row: "a\rb" gives "a" and "b".
					if (c == '\r') {
						int next = nextChar();
						// The end of the input (-1) is not pushed back, since -1 marks "nothing
						// pushed back".
						if (next != '\n' && next >= 0) {
							pushedBack = next;
						}
						break;
					}
					line.append((char) c);
				} else {
					line.append((char) c);
					int length = line.length() - rowSeparator.length();
					// The separator is only looked for at the end of the text read so far, and is
					// cut off. Line breaks stay part of the row. With "||": "a||b" gives "a" and
					// "b".
					if (length >= 0 && line.indexOf(rowSeparator, length) == length) {
						line.setLength(length);
						break;
					}
				}
				c = nextChar();
			}
			return line.toString();
		}

		private int nextChar() throws IOException {
			if (pushedBack >= 0) {
				int c = pushedBack;
				pushedBack = -1;
				return c;
			}
			return in.read();
		}
	}
}
