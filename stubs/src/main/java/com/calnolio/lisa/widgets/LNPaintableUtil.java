package com.calnolio.lisa.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNPaintableUtil}. */
public class LNPaintableUtil {

	private LNPaintableUtil() {
	}

	/** Shows the component's text in the builder's colour (a gradient leaves it as it is). */
	static void setForeground(Component component, PaintBuilder paintBuilder) {
		if (paintBuilder != null && paintBuilder.getPaint() instanceof Color) {
			component.setForeground((Color) paintBuilder.getPaint());
		}
	}

	/** Paints the component's background with the painter, if there is one. */
	static void paintBackground(Painter painter, Graphics g, Component component) {
		if (painter != null) {
			painter.paint(g, component, 0, 0, component.getWidth(), component.getHeight());
		}
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNPaintableUtil.DefaultBackgroundPainter}: fills the area with the builder's paint. */
	public static class DefaultBackgroundPainter implements Painter {

		private final PaintBuilder paintBuilder;

		public DefaultBackgroundPainter(PaintBuilder paintBuilder) {
			this.paintBuilder = paintBuilder;
		}

		public PaintBuilder getPaintBuilder() {
			return paintBuilder;
		}

		@Override
		public void paint(Graphics g, Component component, int x, int y, int width, int height) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				Paint paint = paintBuilder.getPaint(x, y, width, height);
				g2.setPaint(paint);
				g2.fillRect(x, y, width, height);
			} finally {
				g2.dispose();
			}
		}
	}
}
