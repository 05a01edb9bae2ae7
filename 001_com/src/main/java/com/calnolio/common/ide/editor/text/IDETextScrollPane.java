/*
 * Wraps an editor view in a scroll pane with a grey line border. SQL and RQL styles get extra
 * inner padding. The pane reacts to property change events once it is registered as a listener,
 * switching line numbers or the fold indicator on and off.
 */
package com.calnolio.common.ide.editor.text;

import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.ui_util.border.ScaleContextAwareBorder;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.border.Border;

import ln.base_data.other.Bool;

import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * {@link RTextScrollPane} that follows changes of the line number and code folding properties.
 *
 */
public class IDETextScrollPane extends RTextScrollPane implements PropertyChangeListener {

  public IDETextScrollPane(final Component view, final boolean lineNumbers,
                          final SyntaxStyle syntaxStyle) {
    super(view, lineNumbers);

    // An always-visible vertical scrollbar keeps the viewport width from changing as the text
    // grows taller than the view.
    setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
    setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // Clearing the viewport border leaves the border from createBorder as the only frame.
    setViewportBorder(null);
    setBorder(createBorder(syntaxStyle));
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    // Events with a null new value are ignored. Non-null values for the two handled names must be
    // Bool, or the cast fails.
    if (evt.getNewValue() != null) {
      final String propertyName = evt.getPropertyName();
      if ("propertyLineNumber".equals(propertyName)) {
        setLineNumbersEnabled(((Bool) evt.getNewValue()).booleanValue());
      } else if ("propertyCodeFolding".equals(propertyName)) {
        setFoldIndicatorEnabled(((Bool) evt.getNewValue()).booleanValue());
      }
    }
  }

  private Border createBorder(final SyntaxStyle editingStyle) {
    final ScaleContextAwareBorder lineBorder
        = BorderFactory.getDefaultBorderFactory().createLineBorder(Color.gray);
    // For SQL, the result is the line border plus 2 pixels of padding on the left and 1 on the
    // right. JAVA, XML, NONE or null get the plain line border.
    if (SyntaxStyle.SQL == editingStyle || SyntaxStyle.RQL == editingStyle) {
      // In SQL and RQL: add a small inner padding on the left and right
      return javax.swing.BorderFactory.createCompoundBorder(lineBorder, javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 1));
    } else {
      return lineBorder;
    }
  }
}
