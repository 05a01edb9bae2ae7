/*
 * Holds the per-editor settings that the editor and its scroll pane read. The constructor copies
 * the syntax style plus five values from a UserEditorConfiguration, and fluent setters, each
 * returning this, can override single flags afterwards. Fields the constructor leaves alone keep
 * their initializers: current-line highlighting and popup menu on, and a 3000 ms save delay.
 * Bracket matching also keeps its initializer and has no setter, so it is always true.
 */
package com.calnolio.common.ide.editor.develop;

import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.editor.text.ThemeStyle;

public class EditorConfiguration {
    private SyntaxStyle syntaxStyle;
    private ThemeStyle themeStyle;
    private boolean lineNumber = true;
    private boolean codeFolding = true;
    private boolean highlightingCurrentLine = true;
    private boolean markOccurrences = false;
    private boolean bracketMatching = true;
    /**
     * Zero is only an initial value; the constructor always replaces it with the user's tab size.
     */
    private int tabSize = 0;
    private boolean popupMenu = true;
    private int saveDelay = 3000;

    /**
     * Creates a new editor options instance.
     */
    public EditorConfiguration(SyntaxStyle syntaxStyle, UserEditorConfiguration configuration) {
        // Bool and Int32 are unwrapped into primitives here, so later changes to the user
        // configuration do not reach this object. The field initializers for these values are
        // overwritten.
        this.syntaxStyle = syntaxStyle;
        this.markOccurrences = configuration.getMarkOccurrences().booleanValue();
        this.codeFolding = configuration.getCodeFolding().booleanValue();
        this.tabSize = configuration.getTabSize().intValue();
        this.lineNumber = configuration.getLineNumber().booleanValue();
        this.themeStyle = configuration.getThemeStyle();
    }

    /**
     * Sets the delay in milliseconds until the editor is saved.
     *
     * @param delay The delay in milliseconds
     * @return this EditorConfiguration to allow daisy chaining.
     * @throws IllegalArgumentException if the delay is negative
     */
    public EditorConfiguration saveDelay(final int delay) {
        // Zero is accepted, and only negative values are rejected; for example, -1 throws with the
        // message "invalid delay -1".
        if (delay < 0) {
            // unwrap returns its argument unchanged, so this throws the exception just built.
            throw unwrap(new IllegalArgumentException("invalid delay " + delay));
        }
        this.saveDelay = delay;
        return this;
    }

    public EditorConfiguration lineNumber(final boolean lineNumber) {
        this.lineNumber = lineNumber;
        return this;
    }

    public EditorConfiguration codeFoldingEnable(final boolean codeFolding) {
        this.codeFolding = codeFolding;
        return this;
    }

    public EditorConfiguration markOccurrences(final boolean markOccurrences) {
        this.markOccurrences = markOccurrences;
        return this;
    }

    public EditorConfiguration highlightingCurrentLine(final boolean highlightingCurrentLine) {
        this.highlightingCurrentLine = highlightingCurrentLine;
        return this;
    }

    public EditorConfiguration popupMenu(final boolean popupMenu) {
        this.popupMenu = popupMenu;
        return this;
    }

    boolean isPopupMenu() {
        return this.popupMenu;
    }

    public int getSaveDelay() {
        return this.saveDelay;
    }

    public boolean isHighlightingCurrentLine() {
        return this.highlightingCurrentLine;
    }

    public SyntaxStyle getSyntaxStyle() {
        return this.syntaxStyle;
    }

    public ThemeStyle getThemeStyle() {
        return this.themeStyle;
    }

    public boolean isLineNumber() {
        return this.lineNumber;
    }

    public boolean isCodeFoldingEnable() {
        return this.codeFolding;
    }

    public boolean isMarkOccurrences() {
        return this.markOccurrences;
    }

    public int getTabSize() {
        return this.tabSize;
    }

    public boolean isBracketMatchingEnabled() {
        return this.bracketMatching;
    }

    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
        return e;
    }
}
