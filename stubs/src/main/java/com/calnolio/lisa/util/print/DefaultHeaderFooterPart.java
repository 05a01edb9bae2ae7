package com.calnolio.lisa.util.print;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.swing.SwingConstants;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.print.DefaultHeaderFooterPart}.
 * <p>
 * A header or footer part showing a fixed text, or the page number ("Seite 1 von 3") and/or today's date.
 */
public class DefaultHeaderFooterPart implements HeaderFooterPart {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	private final String text;
	private final int firstPageNumber;
	private final boolean showPageNumber;
	private final boolean showDate;

	/**
	 * @param firstPageNumber the number printed on the first page
	 * @param showPageNumber whether "Seite n von m" is shown
	 * @param showDate whether today's date is shown
	 */
	public DefaultHeaderFooterPart(int firstPageNumber, boolean showPageNumber, boolean showDate) {
		this.text = null;
		this.firstPageNumber = firstPageNumber;
		this.showPageNumber = showPageNumber;
		this.showDate = showDate;
	}

	/** A part showing {@code text}. */
	public DefaultHeaderFooterPart(String text) {
		this.text = text;
		this.firstPageNumber = 1;
		this.showPageNumber = false;
		this.showDate = false;
	}

	/** @return the text of the part on the page of {@code context} */
	public String getText(PrintContext context) {
		StringBuilder b = new StringBuilder();
		if (text != null) {
			b.append(text);
		}
		if (showDate) {
			b.append(b.length() > 0 ? "   " : "").append(LocalDate.now().format(DATE));
		}
		if (showPageNumber) {
			int last = firstPageNumber + context.getPageCount() - 1;
			b.append(b.length() > 0 ? "   " : "").append("Seite ").append(firstPageNumber + context.getPageIndex())
					.append(" von ").append(last);
		}
		return b.toString();
	}

	@Override
	public void paint(PrintContext context, Rectangle bounds, int horizontalAlignment) {
		String shown = getText(context);
		if (shown.isEmpty()) {
			return;
		}
		Graphics2D g = context.getGraphics();
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
		FontMetrics metrics = g.getFontMetrics();
		int width = metrics.stringWidth(shown);
		int x = horizontalAlignment == SwingConstants.RIGHT ? bounds.x + bounds.width - width
				: horizontalAlignment == SwingConstants.CENTER ? bounds.x + (bounds.width - width) / 2 : bounds.x;
		int y = bounds.y + (bounds.height + metrics.getAscent() - metrics.getDescent()) / 2;
		g.drawString(shown, x, y);
	}
}
