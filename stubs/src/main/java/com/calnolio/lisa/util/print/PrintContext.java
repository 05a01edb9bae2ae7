package com.calnolio.lisa.util.print;

import java.awt.Graphics2D;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.print.PrintContext}.
 * <p>
 * What a {@link PrintableComponent} prints into: the graphics of the page (already scaled and moved so that the
 * component paints at its own coordinates) and the page's number.
 */
public class PrintContext {
	private final Graphics2D graphics;
	private final int pageIndex;
	private final int pageCount;
	private final double scale;

	public PrintContext(Graphics2D graphics, int pageIndex, int pageCount, double scale) {
		this.graphics = graphics;
		this.pageIndex = pageIndex;
		this.pageCount = pageCount;
		this.scale = scale;
	}

	/** @return the graphics to paint with, in the component's coordinates */
	public Graphics2D getGraphics() {
		return graphics;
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
