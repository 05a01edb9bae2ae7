package com.calnolio.common.ide.editor.text;

import org.fife.ui.rsyntaxtextarea.OccurrenceMarker;
import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaHighlighter;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rtextarea.SmartHighlightPainter;

/**
 * Adaption of {@link OccurrenceMarker} which introduces overloaded {@link #markOccurrences} which
 * appends an application specific key on the created
 * {@link IDESyntaxTextAreaHighlighter#addMarkedOccurrenceHighlight(String, int, int, javax.swing.text.Highlighter.HighlightPainter)
 * highlights}.
 *
 */
interface IDEOccurrenceMarker extends OccurrenceMarker {

  /**
   * Default implementation throws an {@link UnsupportedOperationException}. It is necessary that
   * an occurrence marker either implements {@link #markOccurrences} or this method so that this
   * instance of {@link OccurrenceMarker} can be used.
   *
   * @see OccurrenceMarker#markOccurrences(RSyntaxDocument, Token, RSyntaxTextAreaHighlighter,
   * SmartHighlightPainter)
   */
  @Override
  default void markOccurrences(final RSyntaxDocument doc, final Token t,
                               final RSyntaxTextAreaHighlighter h, final SmartHighlightPainter p) {
    // Fails at call time, so a marker used via the base interface must override this or callers
    // must use the keyed variant.
    throw new UnsupportedOperationException("unsupported method in "
                                                + getClass().getName());
  }

  /**
   * Marks occurrences of the given token type related to {@code key}.
   *
   * @param key key to relate mark occurrences with
   * @param doc {@link RSyntaxDocument}
   * @param t {@link Token}
   * @param h {@link IDESyntaxTextAreaHighlighter}
   * @param p {@link SmartHighlightPainter}
   * @see OccurrenceMarker
   */
  void markOccurrences(final String key, RSyntaxDocument doc, Token t,
                       IDESyntaxTextAreaHighlighter h, SmartHighlightPainter p);
}
