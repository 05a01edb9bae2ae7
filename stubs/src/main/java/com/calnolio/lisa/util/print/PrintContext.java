package com.calnolio.lisa.util.print;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.print.PrintContext}.
 * <p>
 * What a {@link PrintableComponent} prints into: the graphics of the page (already scaled and moved so that the
 * component paints at its own coordinates), the part of the component that goes on this page, and the page's number.
 */
public class PrintContext {
	private final Graphics2D graphics;
	private final Rectangle printedArea;
	private final int pageIndex;
	private final int pageCount;
	private final double scale;

	public PrintContext(Graphics2D graphics, Rectangle printedArea, int pageIndex, int pageCount, double scale) {
		this.graphics = graphics;
		this.printedArea = printedArea;
		this.pageIndex = pageIndex;
		this.pageCount = pageCount;
		this.scale = scale;
	}

	/** @return the graphics to paint with, in the component's coordinates, clipped to {@link #getPrintedArea()} */
	public Graphics2D getGraphics() {
		return graphics;
	}

	/** @return the part of the component printed on this page, in the component's coordinates */
	public Rectangle getPrintedArea() {
		return new Rectangle(printedArea);
	}

	/** @return the page, 0-based */
	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** @return the factor the component is scaled by on paper (1 = 100 %) */
	public double getScale() {
		return scale;
	}
}
