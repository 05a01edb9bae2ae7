package com.calnolio.lisa.widgets.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.Border;

import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.borders.RoundedBorder}: a line with rounded corners, with an optional title in its top edge. */
public class RoundedBorder implements Border {

	private static final int ARC = 10;
	private static final int PADDING = 4;

	private final Color color;
	private final String title;
	private final Component component;

	/**
	 * @param color the line colour
	 * @param title the title (NIL for none)
	 * @param component the component bordered (its font is used for the title)
	 */
	public RoundedBorder(Color color, Data<?> title, Component component) {
		this.color = color;
		String text = SwingData.text(title);
		this.title = text.isEmpty() ? null : text;
		this.component = component;
	}

	private Font titleFont(Component c) {
		Font font = (component != null ? component : c).getFont();
		return font == null ? null : font.deriveFont(Font.BOLD);
	}

	private int titleHeight(Component c) {
		Font font = titleFont(c);
		return title == null || font == null ? 0 : c.getFontMetrics(font).getHeight();
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int top = titleHeight(c) / 2;
		g2.setColor(color);
		g2.drawRoundRect(x, y + top, width - 1, height - top - 1, ARC, ARC);
		if (title != null) {
			Font font = titleFont(c);
			FontMetrics metrics = c.getFontMetrics(font);
			int tx = x + ARC;
			int tw = metrics.stringWidth(title) + 2 * PADDING;
			g2.setColor(c.getBackground());
			g2.fillRect(tx, y, tw, metrics.getHeight());
			g2.setColor(c.getForeground());
			g2.setFont(font);
			g2.drawString(title, tx + PADDING, y + metrics.getAscent());
		}
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		int top = Math.max(titleHeight(c), ARC / 2) + PADDING;
		return new Insets(top, ARC / 2 + PADDING, ARC / 2 + PADDING, ARC / 2 + PADDING);
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}
}
