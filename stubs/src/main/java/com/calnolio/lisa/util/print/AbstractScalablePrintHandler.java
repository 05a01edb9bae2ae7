package com.calnolio.lisa.util.print;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.print.AbstractScalablePrintHandler}.
 * <p>
 * Prints a {@link PrintableComponent} over as many pages as it needs, scaled as its {@link ScalablePrintProperties}
 * say (by default fitted to the page width), with the {@link HeaderFooter} of {@link #getHeader()} on every page.
 * The component is cut into pages down first, then across, preferring its preferred page breaks; its vertical
 * repeating height (e.g. column labels) is repeated at the top of every following page.
 */
public abstract class AbstractScalablePrintHandler {
	private ScalablePrintProperties scalablePrintProperties;

	protected AbstractScalablePrintHandler() {
	}

	/** @return what is printed */
	public abstract PrintableComponent getPrintableComponent();

	/** @return the header printed on every page; null (the default) for none */
	public HeaderFooter getHeader() {
		return null;
	}

	/** @return the scaling of the printout; null means the defaults of {@link ScalablePrintProperties} */
	public ScalablePrintProperties getScalablePrintProperties() {
		return scalablePrintProperties;
	}

	public void setScalablePrintProperties(ScalablePrintProperties scalablePrintProperties) {
		this.scalablePrintProperties = scalablePrintProperties;
	}

	private ScalablePrintProperties properties() {
		ScalablePrintProperties properties = getScalablePrintProperties();
		return properties == null ? new ScalablePrintProperties() : properties;
	}

	/**
	 * Shows the system's print dialog and prints on the printer chosen; does nothing if the user cancels.
	 *
	 * @param owner the component the dialog belongs to (may be null)
	 * @throws IllegalStateException if printing fails (the PrinterException is the cause)
	 */
	public void print(Component owner) {
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat page = job.defaultPage();
		page.setOrientation(properties().isLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		job.setPrintable(createPrintable(), page);
		if (job.printDialog()) {
			try {
				job.print();
			}
			catch (PrinterException e) {
				throw new IllegalStateException("Das Drucken ist fehlgeschlagen: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return a printable of the component, its pages laid out for the page format it is first asked for
	 */
	public Printable createPrintable() {
		PrintableComponent printable = getPrintableComponent();
		printable.preparePrinting();
		return new Printable() {
			private PageFormat laidOutFor;
			private Layout layout;

			@Override
			public int print(Graphics graphics, PageFormat page, int pageIndex) {
				if (layout == null || laidOutFor == null || laidOutFor.getImageableWidth() != page.getImageableWidth()
						|| laidOutFor.getImageableHeight() != page.getImageableHeight()) {
					layout = layout(printable, page);
					laidOutFor = page;
				}
				if (pageIndex >= layout.pageCount()) {
					return NO_SUCH_PAGE;
				}
				printPage((Graphics2D) graphics, page, printable, layout, pageIndex);
				return PAGE_EXISTS;
			}
		};
	}

	/** @return the number of pages the printout takes on {@code page} */
	public int getPageCount(PageFormat page) {
		PrintableComponent printable = getPrintableComponent();
		printable.preparePrinting();
		return layout(printable, page).pageCount();
	}

	private int headerHeight() {
		return getHeader() == null ? 0 : HeaderFooter.HEIGHT + 4;
	}

	private Layout layout(PrintableComponent printable, PageFormat page) {
		Dimension size = printable.getPrintSize();
		double width = page.getImageableWidth();
		double height = page.getImageableHeight() - headerHeight();
		ScalablePrintProperties properties = properties();
		double scale = properties.getScale();
		if (properties.isFitToPageWidth() && size.width > 0) {
			scale = Math.min(scale, width / size.width);
		}
		int repeat = Math.max(0, printable.getVerticalRepeatingHeight());
		int pageWidth = Math.max(1, (int) Math.floor(width / scale));
		int pageHeight = Math.max(1, (int) Math.floor(height / scale));
		List<int[]> columns = slices(size.width, pageWidth, printable.getPreferredHorizontalPageBreaks(), 0);
		List<int[]> rows = slices(size.height, pageHeight,
				printable.getPreferredVerticalPageBreaks(), repeat < pageHeight / 2 ? repeat : 0);
		return new Layout(scale, columns, rows, repeat < pageHeight / 2 ? repeat : 0);
	}

	/**
	 * Cuts {@code [0, total)} into slices of at most {@code length} (less {@code repeat} after the first), ending
	 * at the last preferred break in a slice when there is one.
	 */
	private static List<int[]> slices(int total, int length, int[] preferredBreaks, int repeat) {
		List<int[]> slices = new ArrayList<>();
		int start = 0;
		do {
			int available = slices.isEmpty() ? length : length - repeat;
			int end = Math.min(total, start + available);
			if (end < total && preferredBreaks != null) {
				int best = -1;
				for (int candidate : preferredBreaks) {
					if (candidate > start + available / 4 && candidate <= start + available) {
						best = Math.max(best, candidate);
					}
				}
				if (best > 0) {
					end = best;
				}
			}
			slices.add(new int[] { start, Math.max(end, start + 1) });
			start = Math.max(end, start + 1);
		}
		while (start < total);
		return slices;
	}

	private void printPage(Graphics2D graphics, PageFormat page, PrintableComponent printable, Layout layout,
			int pageIndex) {
		int row = pageIndex % layout.rows.size();
		int column = pageIndex / layout.rows.size();
		int[] xs = layout.columns.get(column);
		int[] ys = layout.rows.get(row);
		int x = (int) Math.round(page.getImageableX());
		int y = (int) Math.round(page.getImageableY());

		HeaderFooter header = getHeader();
		if (header != null) {
			Graphics2D g = (Graphics2D) graphics.create();
			try {
				Rectangle bounds = new Rectangle(x, y, (int) page.getImageableWidth(), HeaderFooter.HEIGHT);
				header.paint(new PrintContext(g, pageIndex, layout.pageCount(), 1), bounds, true);
			}
			finally {
				g.dispose();
			}
		}
		double top = y + headerHeight();
		if (row > 0 && layout.repeat > 0) {
			paintArea(graphics, printable, layout, pageIndex, x, top, new Rectangle(xs[0], 0, xs[1] - xs[0], layout.repeat));
			top += layout.repeat * layout.scale;
		}
		paintArea(graphics, printable, layout, pageIndex, x, top, new Rectangle(xs[0], ys[0], xs[1] - xs[0], ys[1] - ys[0]));
	}

	private static void paintArea(Graphics2D graphics, PrintableComponent printable, Layout layout, int pageIndex,
			double pageX, double pageY, Rectangle area) {
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			g.translate(pageX, pageY);
			g.scale(layout.scale, layout.scale);
			g.translate(-area.x, -area.y);
			g.clip(area);
			printable.print(new PrintContext(g, pageIndex, layout.pageCount(), layout.scale));
		}
		finally {
			g.dispose();
		}
	}

	private static final class Layout {
		final double scale;
		final List<int[]> columns;
		final List<int[]> rows;
		final int repeat;

		Layout(double scale, List<int[]> columns, List<int[]> rows, int repeat) {
			this.scale = scale;
			this.columns = columns;
			this.rows = rows;
			this.repeat = repeat;
		}

		int pageCount() {
			return columns.size() * rows.size();
		}
	}
}
