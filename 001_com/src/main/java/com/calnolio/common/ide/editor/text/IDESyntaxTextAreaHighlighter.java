package com.calnolio.common.ide.editor.text;

import java.awt.Graphics;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import org.fife.ui.rsyntaxtextarea.DocumentRange;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaHighlighter;
import org.fife.ui.rtextarea.RTextAreaHighlighter;
import org.jetbrains.annotations.Nullable;

/**
 * Highlighter used for highlighting text in a {@link org.fife.ui.rsyntaxtextarea.RSyntaxTextArea}.
 * In addition to the highlights of its superclass it supports marked occurrence highlights which
 * are grouped by a key and can be cleared per key.
 *
 * @see org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaHighlighter RSyntaxTextAreaHighlighter
 * @see org.fife.ui.rsyntaxtextarea.OccurrenceMarker OccurrenceMarker
 */
public class IDESyntaxTextAreaHighlighter extends RSyntaxTextAreaHighlighter {

  private final Map<String, List<MarkedOccurrenceHighlight>> occurrencesByKey = new HashMap<>();
  private final List<MarkedOccurrenceHighlight> occurrences = new ArrayList<>();

  @Override
  public void paintLayeredHighlights(final Graphics g, final int lineStart, final int lineEnd,
                                     final Shape viewBounds, final JTextComponent editor,
                                     final View view) {
    // Marked occurrences are painted before the superclass layers, so the inherited highlights are
    // drawn on top of them.
    paintListLayered(g, lineStart, lineEnd, viewBounds, editor, view, occurrences);
    super.paintLayeredHighlights(g, lineStart, lineEnd, viewBounds, editor, view);
  }

  @Override
  protected void paintListLayered(final Graphics g, final int start, final int end,
                                  final Shape viewBounds, final JTextComponent editor, final View view,
                                  @Nullable final List<? extends RTextAreaHighlighter.HighlightInfo> infos) {
    // Skips painting for null or empty lists, which the superclass call would otherwise receive.
    if (infos != null && !infos.isEmpty()) {
      super.paintListLayered(g, start, end, viewBounds, editor, view, infos);
    }
  }

  /**
   * Clear highlights by {@code key}.
   *
   * @param key key to remove.
   */
  public void clearHighlights(final String key) {
    // Fast exit when no keyed highlight was ever added.
    if (occurrencesByKey.isEmpty()) {
      return;
    }
    final List<MarkedOccurrenceHighlight> highlights = occurrencesByKey.get(key);
    if (highlights != null) {
      // Repaint runs before removal so the old ranges are redrawn without the highlights.
      highlights.forEach(this::repaintListHighlight);
      occurrences.removeAll(highlights);
      // The emptied list stays in the map under its key and is reused by later additions.
      highlights.clear();
    }
  }

  @Override
  public void removeAllHighlights() {
    super.removeAllHighlights();
    // Occurrence ranges are repainted before clearing so their marks vanish from screen.
    occurrences.forEach(this::repaintListHighlight);
    occurrences.clear();
    occurrencesByKey.clear();
  }

  @Override
  public void deinstall(final JTextComponent c) {
    // text area should be cleaned when it's uninstalled, before the superclass drops it
    removeAllHighlights();
    super.deinstall(c);
  }

  /**
   * Adds a marked occurrence highlight belonging to {@code key}, present on the range between
   * {@code p0} and {@code p1} with specified {@code painter}.
   *
   * @param key key of this highlight
   * @param p0 start position
   * @param p1 end position(exclusive)
   * @param painter the painter to use
   * @throws BadLocationException if {@code p0} or {@code p1} are incorrect.
   */
  public void addMarkedOccurrenceHighlight(final String key, final int p0, final int p1,
                                           final Highlighter.HighlightPainter painter) throws BadLocationException {
    // A new list is created per call for unknown keys; it becomes shared once put into the map at
    // the end.
    final List<MarkedOccurrenceHighlight> keyOccurrences = occurrencesByKey
        .getOrDefault(key, new ArrayList<>());
    final Document document = textArea.getDocument();
    final TextUI textUI = textArea.getUI();
    final MarkedOccurrenceHighlight info = new MarkedOccurrenceHighlight();
    info.setPainter(painter);
    info.setStartOffset(document.createPosition(p0));
    // The end is stored inclusive, e.g. p0=4, p1=7 keeps positions 4 and 6; document positions
    // then follow later edits.
    info.setEndOffset(document.createPosition(p1 - 1));
    occurrences.add(info);
    keyOccurrences.add(info);
    textUI.damageRange(textArea, p0, p1);
    occurrencesByKey.put(key, keyOccurrences);
  }

  /**
   * Removable highlight which belongs to marked occurrence.
   */
  private static class MarkedOccurrenceHighlight extends RTextAreaHighlighter.LayeredHighlightInfoImpl {

    @Nullable
    public DocumentRange createDocumentRange() {
      int startOffset = getStartOffset();
      int endOffset = getEndOffset();
      // Converts the inclusive end back to exclusive, e.g. stored 6 gives range 4 to 7.
      endOffset++;
      return startOffset <= endOffset ? new DocumentRange(startOffset, endOffset) : null;
    }

  }

}
