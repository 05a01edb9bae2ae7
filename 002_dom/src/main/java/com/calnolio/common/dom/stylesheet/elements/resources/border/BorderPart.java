/*
 * Names the eight parts of a rectangular border, four edges and four corners, and fixes for each
 * one which edge and which corner lie at its start and at its end. Every part answers these four
 * neighbour questions from an LNBorderConfig by looking up the neighbour's config and casting it.
 * Edges can also draw themselves as one line on a Graphics2D: the line is shifted by an offset and
 * may be shortened at either end. Corners refuse to draw. Each part also carries a key string and
 * a UI label, which getKey and getName return.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.border;

import java.awt.Graphics2D;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public enum BorderPart {
  /**
   * Runs from its right end to its left end. Its start neighbours are the RIGHT edge and the
   * TOP_RIGHT corner, and its end neighbours are LEFT and TOP_LEFT.
   */
  TOP("edgeTop", UIText.DE("Oben")) {
    @Override
    EdgeConfigElement.EdgeType getStartEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(RIGHT)).getEdgeType();
    }

    @Override
    EdgeConfigElement.EdgeType getEndEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(LEFT)).getEdgeType();
    }

    @Override
    CornerConfigElement.CornerType getStartCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(TOP_RIGHT)).getCornerType();
    }

    @Override
    CornerConfigElement.CornerType getEndCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(TOP_LEFT)).getCornerType();
    }

    @Override
    void drawEdge(Graphics2D g, int pixel, int expectedLineNumber, boolean cutStart, boolean cutEnd, int startX,
                  int startY, int endX, int endY) {
      // The offset grows by two for each pixel and shrinks by one for each extra expected line.
      // For pixel 1 with one expected line it is 2 - 0 = 2, and with two expected lines it is 2 -
      // 1 = 1. Here it moves both y values.
      int offset = 2 * pixel - (expectedLineNumber - 1);

      // cutEnd moves startX and cutStart moves endX, the opposite pairing to BOTTOM. With pixel 1,
      // startX gains 2 and endX loses 3; the extra 1 applies only on the endX side.
      g.drawLine(startX + (cutEnd ? 2 * pixel : 0), startY + offset,
              endX - (cutStart ? 2 * pixel + 1 : 0), endY + offset);
    }
  },
  /**
   * Runs from bottom to top. Its start neighbours are BOTTOM and BOTTOM_RIGHT, and its end
   * neighbours are TOP and TOP_RIGHT.
   */
  RIGHT("edgeRight", UIText.DE("Rechts")) {
    @Override
    EdgeConfigElement.EdgeType getStartEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(BOTTOM)).getEdgeType();
    }

    @Override
    EdgeConfigElement.EdgeType getEndEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(TOP)).getEdgeType();
    }

    @Override
    CornerConfigElement.CornerType getStartCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(BOTTOM_RIGHT)).getCornerType();
    }

    @Override
    CornerConfigElement.CornerType getEndCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(TOP_RIGHT)).getCornerType();
    }

    @Override
    void drawEdge(Graphics2D g, int pixel, int expectedLineNumber, boolean cutStart, boolean cutEnd, int startX,
                  int startY, int endX, int endY) {
      int offset = 2 * pixel - (expectedLineNumber - 1);

      // The offset shifts x here. The cut depends on expectedLineNumber - pixel - 1 rather than on
      // pixel alone: with two expected lines and pixel 0, startY moves down 2 and endY moves up 3,
      // while with pixel 1 startY is unchanged and endY moves up 1. cutEnd acts on startY and
      // cutStart on endY.
      g.drawLine(startX + offset, startY + (cutEnd ? (expectedLineNumber - pixel - 1) * 2 : 0),
              endX + offset, endY - (cutStart ? (expectedLineNumber - pixel - 1) * 2 + 1 : 0));
    }
  },
  /**
   * Runs from left to right. Its start neighbours are LEFT and BOTTOM_LEFT, and its end neighbours
   * are RIGHT and BOTTOM_RIGHT.
   */
  BOTTOM("edgeBottom", UIText.DE("Unten")) {
    @Override
    EdgeConfigElement.EdgeType getStartEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(LEFT)).getEdgeType();
    }

    @Override
    EdgeConfigElement.EdgeType getEndEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(RIGHT)).getEdgeType();
    }

    @Override
    CornerConfigElement.CornerType getStartCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(BOTTOM_LEFT)).getCornerType();
    }

    @Override
    CornerConfigElement.CornerType getEndCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(BOTTOM_RIGHT)).getCornerType();
    }

    @Override
    void drawEdge(Graphics2D g, int pixel, int expectedLineNumber, boolean cutStart, boolean cutEnd, int startX,
                  int startY, int endX, int endY) {
      int offset = 2 * pixel - (expectedLineNumber - 1);

      // Uses the same cut arithmetic as RIGHT, but cutStart acts on startX and cutEnd on endX.
      // With one expected line and pixel 0, the cut is (1 - 0 - 1) * 2 = 0, so only the extra 1 on
      // the endX side remains.
      g.drawLine(startX + (cutStart ? (expectedLineNumber - pixel - 1) * 2 : 0), startY + offset,
              endX - (cutEnd ? (expectedLineNumber - pixel - 1) * 2 + 1 : 0), endY + offset);
    }
  },
  /**
   * Runs from top to bottom. Its start neighbours are TOP and TOP_LEFT, and its end neighbours are
   * BOTTOM and BOTTOM_LEFT.
   */
  LEFT("edgeLeft", UIText.DE("Links")) {
    @Override
    EdgeConfigElement.EdgeType getStartEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(TOP)).getEdgeType();
    }

    @Override
    EdgeConfigElement.EdgeType getEndEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(BOTTOM)).getEdgeType();
    }

    @Override
    CornerConfigElement.CornerType getStartCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(TOP_LEFT)).getCornerType();
    }

    @Override
    CornerConfigElement.CornerType getEndCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(BOTTOM_LEFT)).getCornerType();
    }

    @Override
    void drawEdge(Graphics2D g, int pixel, int expectedLineNumber, boolean cutStart, boolean cutEnd, int startX,
                  int startY, int endX, int endY) {
      int offset = 2 * pixel - (expectedLineNumber - 1);

      // Uses the same trim as TOP, 2 * pixel at startY and one more at endY, but applied to y with
      // cutStart on startY and cutEnd on endY, while the offset shifts x.
      g.drawLine(startX + offset, startY + (cutStart ? 2 * pixel : 0),
              endX + offset, endY - (cutEnd ? 2 * pixel + 1 : 0));
    }
  },
  /**
   * For a corner, the edge neighbours are the two edges that meet there and the corner neighbours
   * are the two adjacent corners. TOP_LEFT gives TOP then LEFT, and TOP_RIGHT then BOTTOM_LEFT.
   */
  TOP_LEFT("cornerTopLeft", UIText.GLOBAL("1")) {
    @Override
    EdgeConfigElement.EdgeType getStartEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(TOP)).getEdgeType();
    }

    @Override
    EdgeConfigElement.EdgeType getEndEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(LEFT)).getEdgeType();
    }

    @Override
    CornerConfigElement.CornerType getStartCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(TOP_RIGHT)).getCornerType();
    }

    @Override
    CornerConfigElement.CornerType getEndCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(BOTTOM_LEFT)).getCornerType();
    }

    @Override
    void drawEdge(Graphics2D g, int pixel, int expectedLineNumber, boolean cutStart, boolean cutEnd, int startX,
                  int startY, int endX, int endY) {
      // All four corner constants throw here, so callers may call drawEdge only on TOP, RIGHT,
      // BOTTOM or LEFT.
      throw new UnsupportedOperationException(unsupportedCornerMessage);
    }
  },
  /**
   * Its edge neighbours are RIGHT then TOP, and its corner neighbours are BOTTOM_RIGHT then
   * TOP_LEFT.
   */
  TOP_RIGHT("cornerRightTop", UIText.GLOBAL("2")) {
    @Override
    EdgeConfigElement.EdgeType getStartEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(RIGHT)).getEdgeType();
    }

    @Override
    EdgeConfigElement.EdgeType getEndEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(TOP)).getEdgeType();
    }

    @Override
    CornerConfigElement.CornerType getStartCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(BOTTOM_RIGHT)).getCornerType();
    }

    @Override
    CornerConfigElement.CornerType getEndCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(TOP_LEFT)).getCornerType();
    }

    @Override
    void drawEdge(Graphics2D g, int pixel, int expectedLineNumber, boolean cutStart, boolean cutEnd, int startX,
                  int startY, int endX, int endY) {
      throw new UnsupportedOperationException(unsupportedCornerMessage);
    }
  },
  /**
   * Its edge neighbours are LEFT then BOTTOM, and its corner neighbours are TOP_LEFT then
   * BOTTOM_RIGHT.
   */
  BOTTOM_LEFT("cornerLeftBottom", UIText.GLOBAL("3")) {
    @Override
    EdgeConfigElement.EdgeType getStartEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(LEFT)).getEdgeType();
    }

    @Override
    EdgeConfigElement.EdgeType getEndEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(BOTTOM)).getEdgeType();
    }

    @Override
    CornerConfigElement.CornerType getStartCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(TOP_LEFT)).getCornerType();
    }

    @Override
    CornerConfigElement.CornerType getEndCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(BOTTOM_RIGHT)).getCornerType();
    }

    @Override
    void drawEdge(Graphics2D g, int pixel, int expectedLineNumber, boolean cutStart, boolean cutEnd, int startX,
                  int startY, int endX, int endY) {
      throw new UnsupportedOperationException(unsupportedCornerMessage);
    }
  },
  /**
   * Its edge neighbours are BOTTOM then RIGHT, and its corner neighbours are BOTTOM_LEFT then
   * TOP_RIGHT.
   */
  BOTTOM_RIGHT("cornerBottomRight", UIText.GLOBAL("4")) {
    @Override
    EdgeConfigElement.EdgeType getStartEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(BOTTOM)).getEdgeType();
    }

    @Override
    EdgeConfigElement.EdgeType getEndEdgeType(LNBorderConfig parent) {
      return ((EdgeConfigElement) parent.getPartConfig(RIGHT)).getEdgeType();
    }

    @Override
    CornerConfigElement.CornerType getStartCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(BOTTOM_LEFT)).getCornerType();
    }

    @Override
    CornerConfigElement.CornerType getEndCornerType(LNBorderConfig parent) {
      return ((CornerConfigElement) parent.getPartConfig(TOP_RIGHT)).getCornerType();
    }

    @Override
    void drawEdge(Graphics2D g, int pixel, int expectedLineNumber, boolean cutStart, boolean cutEnd, int startX,
                  int startY, int endX, int endY) {
      throw new UnsupportedOperationException(unsupportedCornerMessage);
    }
  };

  /**
   * A fixed identifier that differs for each of the eight constants. Unlike displayText it is a
   * plain string and so does not depend on the UI language.
   */
  private final String key;
  @NotNull
  private final UIText displayText;

  BorderPart(String key, @NotNull UIText displayText) {
    this.key = key;
    this.displayText = displayText;
  }

  public String getKey() {
    return key;
  }

  @NotNull
  public UIText getName() {
    return displayText;
  }

  private static final String unsupportedCornerMessage = "draw line isn't supported for a corner";

  /**
   * The four neighbour lookups ask the parent for the neighbouring part's config and cast it, to
   * EdgeConfigElement for an edge and to CornerConfigElement for a corner. If the parent holds a
   * config of the other kind under that part, the cast throws a ClassCastException.
   */
  abstract EdgeConfigElement.EdgeType getStartEdgeType(LNBorderConfig parent);

  abstract EdgeConfigElement.EdgeType getEndEdgeType(LNBorderConfig parent);

  abstract CornerConfigElement.CornerType getStartCornerType(LNBorderConfig parent);

  abstract CornerConfigElement.CornerType getEndCornerType(LNBorderConfig parent);

  /**
   * pixel and expectedLineNumber feed each edge's offset and cut arithmetic, and cutStart and
   * cutEnd each shorten one end of the drawn line.
   */
  abstract void drawEdge(Graphics2D g, int pixel, int expectedLineNumber, boolean cutStart, boolean cutEnd,
                         int startX, int startY, int endX, int endY);
}
