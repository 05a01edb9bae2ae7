package com.calnolio.common.ide.nodes.java;

/**
 * A helper to simplify creation of source code.
 */
public interface IDESourceCodeFiller {

    /**
     * Appends some string.
     */
    IDESourceCodeFiller append(String str);

    /**
     * Whether the generated code uses the Data types.
     */
    boolean isUseData();

    /**
     * Starts a new line.
     */
    void newLine();

    /**
     * Appends some string and a new line.
     */
    IDESourceCodeFiller appendLine(String str);

    /**
     * Returns the {@link StringBuffer}.
     */
    StringBuffer getStringBuffer();

    /**
     * Row and column of the append position in the buffer.
     */
    int getCurrentRowIndex();

    int getCurrentColumnIndex();

    /**
     * Absolute character offset of the append position in the buffer.
     */
    int getCurrentPosition();

    /**
     * Indent changes are expected in pairs, so incIndent and decIndent should balance.
     */
    void incIndent();

    void decIndent();

    String getSourceCode();

    boolean isForExternalEditor();

    /**
     * Cursor names link a start to its matching end.
     */
    void startCursor(String cursorName);

    void endCursor(String cursorName);

    /**
     * Enum constants are mapped to their name(), so an enum constant and an equal string address
     * the same cursor.
     */
    default void startCursor(Enum<?> cursorName) {
        startCursor(cursorName.name());
    }

    default void endCursor(Enum<?> cursorName) {
        endCursor(cursorName.name());
    }
}
