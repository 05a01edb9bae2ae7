package com.calnolio.lisa.util.print;

import java.awt.Rectangle;

/**
 * One part (left, centre or right) of a {@link HeaderFooter}.
 */
public interface HeaderFooterPart {

	/**
	 * Paints the part into {@code bounds} of the page (in page coordinates, unscaled).
	 *
	 * @param horizontalAlignment where the part sits: {@link javax.swing.SwingConstants#LEFT}, {@code CENTER} or
	 *            {@code RIGHT}
	 */
	void paint(PrintContext context, Rectangle bounds, int horizontalAlignment);
}
