package com.calnolio.lisa.widgets.table;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;

import javax.swing.SwingConstants;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellBorderStyle}.
 * <p>
 * The line on one side of a cell: colour, thickness and line style ({@link #LINE}, {@link #DASHED}), or
 * a {@link #CORNER} mark: a small triangle in the cell's corner on that side (as used to flag a cell).
 */
public class LNCellBorderStyle {

	/** Line style: a solid line. */
	public static final int LINE = 1;
	/** Line style: a dashed line. */
	public static final int DASHED = 2;
	/** Line style: a triangle in the corner instead of a line. */
	public static final int CORNER = 3;

	public static final LNCellBorderStyle NONE = new LNCellBorderStyle(null, 0, LINE);
	public static final LNCellBorderStyle BLACK = new LNCellBorderStyle(Color.BLACK, 1, LINE);
	public static final LNCellBorderStyle BLACK_DASHED = new LNCellBorderStyle(Color.BLACK, 1, DASHED);
	public static final LNCellBorderStyle GRAY = new LNCellBorderStyle(Color.GRAY, 1, LINE);
	public static final LNCellBorderStyle WHITE = new LNCellBorderStyle(Color.WHITE, 1, LINE);
	public static final LNCellBorderStyle GRAY_CORNER = new LNCellBorderStyle(Color.GRAY, 6, CORNER);
	public static final LNCellBorderStyle RED_CORNER = new LNCellBorderStyle(Color.RED, 6, CORNER);

	private final Color color;
	private final int thickness;
	private final int lineStyle;

	/**
	 * @param color the colour (null paints nothing)
	 * @param thickness the line width, or the corner triangle's size
	 * @param lineStyle {@link #LINE}, {@link #DASHED} or {@link #CORNER}
	 */
	public LNCellBorderStyle(Color color, int thickness, int lineStyle) {
		this.color = color;
		this.thickness = thickness;
		this.lineStyle = lineStyle;
	}

	public Color getColor() {
		return color;
	}

	public int getThickness() {
		return thickness;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	/**
	 * Paints this style on the given side of a cell of the given size.
	 *
	 * @param side a {@link SwingConstants} side (TOP, LEFT, BOTTOM, RIGHT) or 0 for the diagonal
	 */
	void paint(Graphics2D g, int side, int width, int height) {
		if (color == null || thickness <= 0) {
			return;
		}
		g.setColor(color);
		if (lineStyle == CORNER) {
			Polygon p = new Polygon();
			int s = Math.min(thickness, Math.min(width, height));
			// The right side (also SOUTH_EAST) marks the upper right corner, the others their own corner.
			switch (side) {
				case SwingConstants.LEFT:
					p.addPoint(0, 0); p.addPoint(s, 0); p.addPoint(0, s);
					break;
				case SwingConstants.BOTTOM:
					p.addPoint(width, height); p.addPoint(width - s, height); p.addPoint(width, height - s);
					break;
				case SwingConstants.TOP:
				default:
					p.addPoint(width, 0); p.addPoint(width - s, 0); p.addPoint(width, s);
					break;
			}
			g.fillPolygon(p);
			return;
		}
		Stroke old = g.getStroke();
		g.setStroke(lineStyle == DASHED
				? new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 3f, 3f }, 0f)
				: new BasicStroke(thickness));
		int h = thickness / 2;
		switch (side) {
			case SwingConstants.TOP:
				g.drawLine(0, h, width, h);
				break;
			case SwingConstants.LEFT:
				g.drawLine(h, 0, h, height);
				break;
			case SwingConstants.BOTTOM:
				g.drawLine(0, height - 1 - h, width, height - 1 - h);
				break;
			case SwingConstants.RIGHT:
				g.drawLine(width - 1 - h, 0, width - 1 - h, height);
				break;
			default:
				g.drawLine(0, 0, width, height);
				break;
		}
		g.setStroke(old);
	}
}
