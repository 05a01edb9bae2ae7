package com.calnolio.common.ide.nodes.java;

/**
 * Plain {@link IDESourceCodeFiller}: writes the code into a buffer, indenting each line by one tab per indent level.
 * Cursors are not kept; their markers are ignored.
 */
public class SimpleIDESourceCodeFiller implements IDESourceCodeFiller {

    private static final String INDENT = "\t";

    /**
     * Its content is handed out by getStringBuffer, so it may be changed outside this class.
     */
    private final StringBuffer buffer = new StringBuffer();
    private final boolean useData;
    private final boolean forExternalEditor;
    private int indent;
    private int rowIndex;
    private int lineStart;
    /**
     * True until the first text of a line is written, so indentation is added once per line.
     */
    private boolean atLineStart = true;

    public SimpleIDESourceCodeFiller(boolean useData) {
        this(useData, false);
    }

    /**
     * @param forExternalEditor whether the code is written for the external editor (with hints on generated parts)
     */
    public SimpleIDESourceCodeFiller(boolean useData, boolean forExternalEditor) {
        this.useData = useData;
        this.forExternalEditor = forExternalEditor;
    }

    @Override
    public IDESourceCodeFiller append(String str) {
        if (str.isEmpty()) {
            return this;
        }
        if (atLineStart) {
            // The indent level at the moment the first text of the line arrives counts, not the
            // level when newLine was called.
            buffer.append(INDENT.repeat(indent));
            atLineStart = false;
        }
        // text with line breaks is taken over as it is, only the row bookkeeping follows it
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '\n') {
                rowIndex++;
                // The buffer length is taken before str is appended, so this is the offset just
                // after the line break inside str.
                lineStart = buffer.length() + i + 1;
            }
        }
        buffer.append(str);
        return this;
    }

    @Override
    public boolean isUseData() {
        return useData;
    }

    @Override
    public void newLine() {
        buffer.append('\n');
        rowIndex++;
        lineStart = buffer.length();
        atLineStart = true;
    }

    @Override
    public IDESourceCodeFiller appendLine(String str) {
        append(str);
        newLine();
        return this;
    }

    @Override
    public StringBuffer getStringBuffer() {
        return buffer;
    }

    @Override
    public int getCurrentRowIndex() {
        return rowIndex;
    }

    @Override
    public int getCurrentColumnIndex() {
        // Indentation tabs count as one column each, e.g. two tabs and "ab" give column 4.
        return buffer.length() - lineStart;
    }

    @Override
    public int getCurrentPosition() {
        return buffer.length();
    }

    @Override
    public void incIndent() {
        indent++;
    }

    @Override
    public void decIndent() {
        // Never goes below zero, so an extra decIndent is ignored.
        if (indent > 0) {
            indent--;
        }
    }

    @Override
    public String getSourceCode() {
        return buffer.toString();
    }

    @Override
    public boolean isForExternalEditor() {
        return forExternalEditor;
    }

    @Override
    public void startCursor(String cursorName) {
        // no cursors in plain code
    }

    @Override
    public void endCursor(String cursorName) {
        // no cursors in plain code
    }
}
