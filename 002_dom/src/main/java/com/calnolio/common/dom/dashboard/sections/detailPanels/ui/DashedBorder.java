/*
 * Swing border that draws a black dashed rectangle, with the stroke width set to the thickness,
 * and reserves that same thickness as the inset on every side.
 */
package com.calnolio.common.dom.dashboard.sections.detailPanels.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class DashedBorder extends AbstractBorder {
  private int thickness = 1;

  public DashedBorder(int thickness) {
    super();

    this.thickness = thickness;
  }

  @Override
  public void paintBorder(Component c, Graphics g,
      int x, int y, int width, int height) {
    final Graphics2D graphics2D = (Graphics2D)g;

    // The dash pattern is 5 units drawn, then 5 units skipped, starting at phase 0.
    graphics2D.setStroke(new BasicStroke(thickness, BasicStroke.CAP_SQUARE,
                                         BasicStroke.JOIN_MITER, 1.0f,
                                         new float[] {5.0f, 5.0f}, 0.f));

    graphics2D.setColor(Color.BLACK);
    // Subtracting the thickness keeps the stroke inside the bounds. For example, with width 100
    // and thickness 1 the rectangle spans x to x+99.
    graphics2D.drawRect(x, y, width-thickness, height-thickness);
  }

  @Override
  public Insets getBorderInsets(Component c) {
    return new Insets(thickness, thickness, thickness, thickness);
  }
}
