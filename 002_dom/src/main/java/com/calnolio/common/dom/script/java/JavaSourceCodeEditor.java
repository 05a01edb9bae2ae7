/*
 * Wraps a Java syntax text area and a compiler message area in one panel, shows compiler messages
 * as squiggle highlights, and reports edits and caret moves to registered listeners. Each text
 * edit restarts a one-shot 500 ms timer, so listeners receive the full source once typing pauses,
 * and commitChanges flushes a pending notification at once. Caret moves are reported immediately
 * as a zero-based row and column. The multiLine flag, fixed at construction, decides whether the
 * text area can be used, whether a documentation popup is attached and whether the title qualifier
 * applies.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeTitleFactory;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.compiler.CompilerMessage;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.textarea.EventListener;
import com.calnolio.lisa.widgets.textarea.LNSquiggleUnderlineHighlightPainter;
import com.calnolio.lisa.widgets.textarea.SyntaxTextArea;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaPopupController;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaType;
import com.calnolio.lisa.widgets.util.LNMouseAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.NameData;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor for Java source code that highlights compiler messages.
 */
public class JavaSourceCodeEditor extends InnerFormPanel implements Usable {

    /**
     * Listener to changes of the Java source code.
     */
    public interface Listener {

        /**
         * Called when the source code has changed.
         *
         * @param sourceCode the new source code
         */
        void javaSourceCodeChanged(String sourceCode);

        /**
         * Called when the caret position has changed.
         *
         * @param row    the row, starting with zero
         * @param column the column, starting with zero
         */
        void positionChanged(int row, int column);

    }

    /**
     * The painters are shared by all editor instances, and each colour marks one message severity.
     */
    private static final Highlighter.HighlightPainter errorPainter =
            new LNSquiggleUnderlineHighlightPainter(LookAndFeel.COLOR_FOREGROUND_RED);

    private static final Highlighter.HighlightPainter warningPainter =
            new LNSquiggleUnderlineHighlightPainter(LookAndFeel.COLOR_BACKGROUND_YELLOW);

    private static final Highlighter.HighlightPainter infoPainter =
            new LNSquiggleUnderlineHighlightPainter(LookAndFeel.COLOR_BACKGROUND_BLUE);

    /**
     * One handler serves as caret listener, text-area event listener and timer action, so all
     * three notification paths feed the same listener list.
     */
    private final EditorEventHandler changeHandler = new EditorEventHandler();

    private final List<Listener> listeners = new ArrayList<>();

    private final CompilerMessageArea messageArea;

    /**
     * Debounce timer: setupLayout makes it one-shot, every edit restarts it, and it calls
     * changeHandler.actionPerformed after 500 ms without a further edit.
     */
    private final Timer changeTimer = new Timer(500, changeHandler);

    private final boolean multiLine;

    private final SyntaxTextArea textArea;

    /**
     * Holds the tags the highlighter returned for the current compiler messages, so the next
     * highlightMessages call removes only these highlights.
     */
    private final Set<Object> highlightTags = new HashSet<>();

    private boolean usable;

    public JavaSourceCodeEditor(@NotNull DOMUIContext context, @NotNull DOMDPSectionModel sectionModel,
                                boolean multiLine) {
        this(context, sectionModel, multiLine, null);
    }

    public JavaSourceCodeEditor(@NotNull DOMUIContext context, @NotNull DOMDPSectionModel sectionModel,
                                boolean multiLine, @Nullable String titleQualifier) {

        // This must be set before createTextArea runs, because that method reads it to decide on
        // the popup controller and title qualifying.
        this.multiLine = multiLine;

        // The message area is lower for the multi-line editor: four text rows instead of six.
        this.messageArea = new CompilerMessageArea(multiLine ? CompilerMessageArea.HEIGHT_4_TEXT_ROWS : CompilerMessageArea.HEIGHT_6_TEXT_ROWS);
        this.textArea = createTextArea(context, sectionModel, titleQualifier);
        setUsable(true);

        setupLayout();
    }

    public void setUsable(boolean usable) {
        // A single-line editor stays unusable whatever is requested: setUsable(true) with
        // multiLine false stores false.
        this.usable = usable && multiLine;
        textArea.setUsable(this.usable);
    }

    public boolean isUsable() {
        return usable;
    }

    public void activate() {
        textArea.activate();
    }

    public void deactivate() {
        textArea.deactivate();
    }

    public void setJavaSourceCode(String text) {
        textArea.setText(text);
    }

    public void setCompilerMessageList(List<CompilerMessage> messages) {
        // The message text and the squiggles are both refreshed from the same list.
        messageArea.setCompilerMessage(CompilerMessage.toMessage(messages));
        highlightMessages(messages);
    }

    public void commitChanges() {
        // Flushes a pending debounced change synchronously. With no edit pending the timer is not
        // running and nothing is sent. The null event is fine because actionPerformed does not
        // read it.
        if (changeTimer.isRunning()) {
            changeTimer.stop();
            changeHandler.actionPerformed(null);
        }
    }

    public void addJavaSourceCodeListener(Listener listener) {
        // The text-area event listener is attached only when the first listener arrives, so edits
        // made without listeners start no timer. Adding the same listener twice registers it
        // twice.
        if (listeners.isEmpty()) {
            textArea.addEventListener(changeHandler);
        }

        listeners.add(listener);
    }

    public void removeJavaSourceCodeListener(Listener listener) {
        listeners.remove(listener);

        // Once the last listener leaves, edits are no longer observed and a pending timer is
        // stopped, so no late notification fires. List.remove drops only the first occurrence of a
        // listener.
        if (listeners.isEmpty()) {
            textArea.removeEventListener(changeHandler);
            changeTimer.stop();
        }
    }

    /**
     * Replaces all squiggles with one per message. Messages with a negative start or end are
     * skipped, the painter follows the message type, and an unknown type throws
     * IllegalArgumentException. For start 10 and end 10 the range becomes 10 to 11; for start 10
     * and end 14 it stays 10 to 14. An offset outside the document ends in a RuntimeException
     * wrapping BadLocationException, and the highlights added up to that point stay in place and
     * remain tracked.
     */
    void highlightMessages(List<CompilerMessage> messages) {
        clearHighlights();

        try {
            DefaultHighlighter highlighter = (DefaultHighlighter) textArea.getHighlighter();

            for (CompilerMessage message : messages) {

                if (message.getStartPosition() < 0) {
                    continue;
                }

                if (message.getEndPosition() < 0) {
                    continue;
                }

                Highlighter.HighlightPainter painter;

                switch (message.getType()) {

                    case ERROR:
                        painter = errorPainter;
                        break;

                    case WARNING:
                        painter = warningPainter;
                        break;

                    case INFO:
                        painter = infoPainter;
                        break;

                    default:
                        throw new IllegalArgumentException("unknown enum type: " + message.getType());
                }

                // Highlighter must have something to highlight, so ensure that
                // we use a range of at least length 1.

                highlightTags.add(highlighter.addHighlight(
                        message.getStartPosition(),
                        message.getEndPosition() +
                                (message.getStartPosition() == message.getEndPosition() ? 1 : 0),
                        painter));
            }

        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the Java text area in the current section's window and gives it a title and URL
     * derived from the section name and the edited node.
     */
    private SyntaxTextArea createTextArea(@NotNull DOMUIContext context,
                                          @NotNull DOMDPSectionModel sectionModel, @Nullable String titleQualifier) {

        SyntaxTextArea r = new SyntaxTextArea(SyntaxTextAreaType.JAVA, context.getCurrentDOMSection().getXWindow());
        AbstractDOMNode editedNode = sectionModel.getCurrentNode();
        NameData sectionNameData = context.getCurrentDOMSection().getSectionName();
        String sectionName = DisplayDataFormatContextManager.toDisplayString(sectionNameData);

        // suggested title and URL for documentation lookups

        String title = DOMNodeTitleFactory.getSimpleDOMNodeTitle(sectionName, editedNode);
        String url = DOMNodeTitleFactory.getDOMNodeTitleRecursive(sectionName, editedNode);

        if (multiLine) {
            if (titleQualifier != null) {
                // Only the multi-line editor appends a non-null qualifier after a dot, so title T
                // with qualifier q becomes T.q, and the URL changes the same way.
                title = qualifyTitle(title, titleQualifier);
                url = qualifyTitle(url, titleQualifier);
            }

            // quick documentation only for multi-line text areas
            r.setPopupController(new SyntaxTextAreaPopupController(context, r));
        }

        r.setMediaDocumentTitle(TextBlock.safeValueOf(title));
        r.setMediaDocumentURL(url);

        return r;
    }

    private String qualifyTitle(String title, String qualifier) {
        return title + "." + qualifier;
    }

    /**
     * Removes only the highlights this editor added, then forgets their tags, so a second call
     * does nothing.
     */
    private void clearHighlights() {
        DefaultHighlighter highlighter = (DefaultHighlighter) textArea.getHighlighter();

        for (Object highlightTag : highlightTags) {
            highlighter.removeHighlight(highlightTag);
        }

        highlightTags.clear();
    }

    private void setupLayout() {
        // One-shot, so each pause in typing produces a single notification rather than one every
        // 500 ms.
        changeTimer.setRepeats(false);

        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForRadioButtons(this);
        layout.addCrunchableAndFillableRow(textArea, 20);
        layout.addRow(messageArea);

        // Unlike the event listener, the caret listener stays attached, and with no listeners
        // registered it loops over an empty list.
        textArea.addCaretListener(changeHandler);
    }

    private class EditorEventHandler extends LNMouseAdapter implements CaretListener, EventListener, ActionListener {

        public void caretUpdate(CaretEvent e) {

            try {
                // Converts the caret offset to a zero-based row and column. In the text "ab\ncd",
                // offset 4 lies on row 1, which starts at offset 3, giving column 1.
                int row = textArea.getLineOfOffset(e.getDot());
                int column = e.getDot() - textArea.getLineStartOffset(row);

                for (JavaSourceCodeEditor.Listener listener : listeners) {
                    listener.positionChanged(row, column);
                }

            } catch (BadLocationException e2) {
                throw new RuntimeException(e2);
            }
        }

        public void eventHappened() {
            // Uses restart rather than start, so every edit pushes the notification back by
            // another 500 ms.
            changeTimer.restart();
        }

        /**
         * Sends the current full text to each listener. e is null when commitChanges calls this
         * method.
         */
        public void actionPerformed(@Nullable ActionEvent e) {
            for (Listener listener : listeners) {
                listener.javaSourceCodeChanged(textArea.getText());
            }
        }
    }
}
