package com.calnolio.lisa.util.print;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.print.HeaderFooter}.
 * <p>
 * The header (or footer) printed on every page: a left and a right {@link HeaderFooterPart}, optionally
 * separated from the page content by a line.
 */
public class HeaderFooter {
	/** Height of a header or footer on paper, in points (1/72 inch). */
	public static final int HEIGHT = 20;

	private final boolean separatorLine;
	private HeaderFooterPart leftComponent;
	private HeaderFooterPart rightComponent;

	/**
	 * @param separatorLine whether a line separates the header from the content
	 */
	public HeaderFooter(boolean separatorLine) {
		this.separatorLine = separatorLine;
	}

	public HeaderFooterPart getLeftComponent() {
		return leftComponent;
	}

	public void setLeftComponent(HeaderFooterPart leftComponent) {
		this.leftComponent = leftComponent;
	}

	public HeaderFooterPart getRightComponent() {
		return rightComponent;
	}

	public void setRightComponent(HeaderFooterPart rightComponent) {
		this.rightComponent = rightComponent;
	}

	/**
	 * Paints the header into {@code bounds} (page coordinates) with the graphics of {@code context}.
	 *
	 * @param lineAtBottom whether the separator line is drawn below (header) or above (footer)
	 */
	public void paint(PrintContext context, Rectangle bounds, boolean lineAtBottom) {
		if (leftComponent != null) {
			leftComponent.paint(context, bounds, SwingConstants.LEFT);
		}
		if (rightComponent != null) {
			rightComponent.paint(context, bounds, SwingConstants.RIGHT);
		}
		if (separatorLine) {
			Graphics2D g = context.getGraphics();
			g.setColor(Color.GRAY);
			int y = lineAtBottom ? bounds.y + bounds.height - 1 : bounds.y;
			g.drawLine(bounds.x, y, bounds.x + bounds.width, y);
			g.setColor(Color.BLACK);
		}
	}
}
