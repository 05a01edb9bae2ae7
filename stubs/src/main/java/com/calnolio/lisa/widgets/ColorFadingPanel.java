package com.calnolio.lisa.widgets;

import java.awt.Graphics;
import java.awt.Rectangle;

import com.calnolio.lisa.widgets.layout.FadingColor;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.ColorFadingPanel}: a panel whose background fades from top to bottom (title and tool bars). */
public class ColorFadingPanel extends LNPanel {

	private static final long serialVersionUID = 1L;

	private final FadingColor fadingColor;
	private boolean fadingEnabled = true;

	public ColorFadingPanel(FadingColor fadingColor) {
		this.fadingColor = fadingColor;
	}

	/** Whether the fading background is painted (else the plain background). */
	public void setFadingEnabled(boolean fadingEnabled) {
		this.fadingEnabled = fadingEnabled;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (fadingEnabled && fadingColor != null) {
			fadingColor.fillFadingRect(g, new Rectangle(0, 0, getWidth(), getHeight()));
		} else {
			super.paintComponent(g);
		}
	}
}
