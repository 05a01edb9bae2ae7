package com.calnolio.lisa.widgets.layout;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FadingColor}: a colour fading from top to bottom. */
public class FadingColor {

	private final Color topColor;
	private final Color bottomColor;

	public FadingColor(Color topColor, Color bottomColor) {
		this.topColor = topColor;
		this.bottomColor = bottomColor;
	}

	public Color getTopColor() {
		return topColor;
	}

	public Color getBottomColor() {
		return bottomColor;
	}

	/** Fills the rectangle with the colour fading from its top to its bottom. */
	public void fillFadingRect(Graphics g, Rectangle rect) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(rect.x, rect.y, topColor, rect.x, rect.y + rect.height, bottomColor));
		g2.fillRect(rect.x, rect.y, rect.width, rect.height);
		g2.dispose();
	}
}
