package com.calnolio.common.ide.nodes.pipeline.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.FileBasedConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileConnectionConfiguration;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.JTextArea;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.source.api.ScriptExecutionException;
import ln.ui_x.dialog.DialogBuilder;

/**
 * Helpers for text and CSV files read by pipeline nodes: showing a file's content and reading it line by line.
 */
public final class IDECSVUtil {

    /**
     * At most this many characters of a file are shown.
     */
    private static final int MAX_PREVIEW_CHARACTERS = 100_000;

    private IDECSVUtil() {
        // Also stops instantiation through reflection.
        throw new AssertionError("snh: Don't use");
    }

    /**
     * Shows the beginning of the node's file, read through its file connection with its encoding, in a dialog.
     * Failures are shown as error dialogs.
     */
    public static void showFileInDialog(TextFilePipelineNode node, IDEContext context,
                                        IDEFileConnectionConfiguration connectionConfiguration) {
        UIText title = UIText.DE("Datei anzeigen");
        NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();
        FileBasedConnectionNode connectionNode = node.getFileConnection().getNode(resolver);
        if (connectionNode == null) {
            LNOptionPane.showErrorMessage(context.getUiContainer(), title, UIText.DE("Bitte w\u00e4hlen Sie eine Verbindung!"));
            return;
        }
        IDEDashboardDataProvider dataProvider = IDEDashboardDataProvider.createForIDEActions(context);
        StringBuilder content = new StringBuilder();
        try {
            // The encoding may contain placeholders that are resolved first.
            String encoding = node.getPlaceholderSupport().replace(node.getEncoding().stringValue(), resolver, dataProvider);
            InputStream source = connectionNode.getSourceConnector(dataProvider, context.getExternalAccessManager())
                    .createInputStream(connectionConfiguration, resolver, dataProvider);
            // An unknown encoding throws an UnsupportedEncodingException, an IOException, and is
            // shown as an error dialog. Closing the reader also closes the source stream.
            try (Reader reader = new InputStreamReader(source, encoding)) {
                char[] buffer = new char[8192];
                int read;
                // The cap is checked before each read, so reading stops once it is reached.
                while (content.length() < MAX_PREVIEW_CHARACTERS && (read = reader.read(buffer)) >= 0) {
                    // Trims the last chunk to the cap, e.g. with 98,000 characters read, a read of
                    // 8,192 adds only 2,000.
                    content.append(buffer, 0, Math.min(read, MAX_PREVIEW_CHARACTERS - content.length()));
                }
            }
        } catch (ScriptExecutionException | IOException e) {
            LNExceptionDialogCreator.newDialog(context).withTitle(title).withMessage(LNException.getMessageDataFrom(e))
                    .withThrowable(e).show();
            return;
        }

        JTextArea textArea = new JTextArea(content.toString());
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        // Starts the view at the top of the text.
        textArea.setCaretPosition(0);
        DialogBuilder.forSimple(context)
                .owner(context)
                .title(title)
                .content(LNScrollPane.create(textArea))
                .preferredSize(800, 500)
                .create()
                .show();
    }

    /**
     * Reads a text line by line, lines ending with the given row separator (or any line break when it is empty), and
     * leaves out the lines before the first data row. Read as a {@link Reader}, it hands on the same lines, each
     * ending with a line break.
     */
    public static class LineFilterReader extends Reader {

        private final Reader reader;
        private final String rowSeparator;
        private long linesToSkip;
        /**
         * -1 means nothing pushed back; otherwise a character that was read after a lone '\r'.
         */
        private int pushedBack = -1;
        /** the current line with its line break, being handed out by {@link #read(char[], int, int)} */
        private String buffer = "";
        private int position;

        /**
         * @param firstDataRow the number of the first line returned, counting from 1
         */
        public LineFilterReader(InputStreamReader reader, long firstDataRow, String rowSeparator) {
            this.reader = reader;
            // A null separator is treated like an empty one: any line break ends a line.
            this.rowSeparator = rowSeparator == null ? "" : rowSeparator;
            // Row 0 or 1 skips nothing; e.g. row 3 skips two lines.
            this.linesToSkip = Math.max(0, firstDataRow - 1);
        }

        /**
         * @return the next data line without its separator, null at the end of the text
         */
        public String readLine() throws IOException {
            // Skipping happens once, on the first call; on a text that ends early it returns null.
            while (linesToSkip > 0) {
                linesToSkip--;
                if (readRawLine() == null) {
                    return null;
                }
            }
            return readRawLine();
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            // Required by the Reader contract: no characters are consumed.
            if (len == 0) {
                return 0;
            }
            // A new line is fetched only when the current one is used up, so short reads continue
            // where they stopped.
            if (position >= buffer.length()) {
                String line = readLine();
                if (line == null) {
                    return -1;
                }
                // Every line is handed on with '\n', whatever separator it had in the source.
                buffer = line + '\n';
                position = 0;
            }
            int count = Math.min(len, buffer.length() - position);
            buffer.getChars(position, position + count, cbuf, off);
            position += count;
            return count;
        }

        private String readRawLine() throws IOException {
            StringBuilder line = new StringBuilder();
            // Null only when not a single character is left. A last line without a separator is
            // still returned, and an empty line gives "".
            int c = nextChar();
            if (c < 0) {
                return null;
            }
            while (c >= 0) {
                if (rowSeparator.isEmpty()) {
                    if (c == '\n') {
                        break;
                    }
                    // "\r\n" and a lone '\r' both end a line; the character after a lone '\r' is
                    // kept for the next line.
                    if (c == '\r') {
                        int next = nextChar();
                        // At the end of the text nothing is pushed back.
                        if (next != '\n' && next >= 0) {
                            pushedBack = next;
                        }
                        break;
                    }
                    line.append((char) c);
                } else {
                    // With an explicit separator, line breaks are ordinary characters of the line.
                    line.append((char) c);
                    // The separator may be several characters long and is checked after every
                    // character. For example, with ";;" the text "a;;b" gives "a" and then "b".
                    if (line.length() >= rowSeparator.length()
                            && line.lastIndexOf(rowSeparator) == line.length() - rowSeparator.length()) {
                        line.setLength(line.length() - rowSeparator.length());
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
            return reader.read();
        }

        @Override
        public void close() throws IOException {
            // Closes the wrapped reader and, with it, its stream.
            reader.close();
        }
    }
}
