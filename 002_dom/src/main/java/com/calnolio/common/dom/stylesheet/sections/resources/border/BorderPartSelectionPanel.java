/*
 * Shows a border editor in which the user picks edges and corners, next to three links that set
 * the selection to every part, the four corners or the four edges. The selection itself lives in
 * the wrapped BorderEditPanel. This panel forwards change listeners to it, reads its selected
 * parts and repaints its preview, so callers observe and query the selection only through these
 * methods.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.border;

import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderPart;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorderConfig;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class BorderPartSelectionPanel extends FormPanel {
  /**
   * Holds every BorderPart constant and is the set the "select all" link applies.
   */
  public static final Set<BorderPart> ALL = EnumSet.allOf(BorderPart.class);
  private static final Set<BorderPart> corners = EnumSet.of(BorderPart.BOTTOM_LEFT, BorderPart.BOTTOM_RIGHT, BorderPart.TOP_RIGHT, BorderPart.TOP_LEFT);
  private static final Set<BorderPart> edges = EnumSet.of(BorderPart.TOP, BorderPart.LEFT, BorderPart.RIGHT, BorderPart.BOTTOM);

  private final BorderEditPanel selector;
  private final LNHyperlink allLink = new LNHyperlink(UIText.DE("Alles markieren"));
  private final LNHyperlink cornersLink = new LNHyperlink(UIText.DE("Alle Ecken markieren"));
  private final LNHyperlink edgesLink = new LNHyperlink(UIText.DE("Alle Kanten markieren"));

  public BorderPartSelectionPanel(@NotNull Data title, LNBorderConfig borderConfig) {
    super(title, true);
    this.selector = new BorderEditPanel(borderConfig);

    initLinks();
    layoutPanel();
  }

  /**
   * Listeners are registered directly on the selector, so the selector alone decides when they
   * fire.
   */
  public void addListener(ChangeListener changeListener) {
    selector.addChangeListener(changeListener);
  }

  public Set<BorderPart> getSelections() {
    return selector.getSelectedParts();
  }

  /**
   * Repaints only the selector's preview component, not this whole panel.
   */
  public void repaintBorderPanel() {
    selector.getPreviewPanel().repaint();
  }

  private void initLinks() {
    bindLink(allLink, ALL);
    bindLink(cornersLink, corners);
    bindLink(edgesLink, edges);
  }

  /**
   * The anonymous listener captures the final set, so each click of a given link passes the same
   * fixed set to the selector.
   */
  private void bindLink(LNHyperlink link, final Set<BorderPart> parts) {
    link.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        selector.setSelectedParts(parts);
      }
    });
  }

  private void layoutPanel() {
    // The links sit in rows 0 to 2 of column 0 of their own inner panel, which stacks them
    // vertically.
    InnerFormPanel linksPanel = new InnerFormPanel();
    final FormLayout linksLayout = FormLayout.createDefault(linksPanel);

    linksLayout.add(0, 0, allLink);
    linksLayout.add(0, 1, cornersLink);
    linksLayout.add(0, 2, edgesLink);

    // The selector takes column 0 and the links panel column 1 of the same row, both centred.
    add(0, 0, selector, CENTER);
    add(1, 0, linksPanel, CENTER);
  }
}
