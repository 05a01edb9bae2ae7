package com.calnolio.lisa.util.print;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.print.PrintableComponent}.
 * <p>
 * Something that can be printed over one or more pages. The defaults fit a Swing component: its size (at least its
 * preferred size) is printed with {@link Component#printAll}; no preferred page breaks, no repeated rows or columns.
 */
public interface PrintableComponent {

	/** @return the size of what is printed, in its own coordinates */
	default Dimension getPrintSize() {
		if (this instanceof Component) {
			Component component = (Component) this;
			Dimension size = component.getSize();
			Dimension preferred = component.getPreferredSize();
			return new Dimension(Math.max(size.width, preferred.width), Math.max(size.height, preferred.height));
		}
		return new Dimension(0, 0);
	}

	/** Called once before the pages are printed. */
	default void preparePrinting() {
		if (this instanceof Component) {
			Component component = (Component) this;
			Dimension size = getPrintSize();
			if (!size.equals(component.getSize())) {
				component.setSize(size);
				component.doLayout();
			}
		}
	}

	/** Paints the component into the page given by {@code printContext}. */
	default void print(PrintContext printContext) {
		if (this instanceof Component) {
			((Component) this).printAll(printContext.getGraphics());
		}
	}

	/** @return y positions the pages should preferably end at (ascending), none by default */
	default int[] getPreferredVerticalPageBreaks() {
		return new int[0];
	}

	/** @return x positions the pages should preferably end at (ascending), none by default */
	default int[] getPreferredHorizontalPageBreaks() {
		return new int[0];
	}

	/** @return the width at the left repeated on every page (e.g. row labels), 0 by default */
	default int getHorizontalRepeatingWidth() {
		return 0;
	}

	/** @return the height at the top repeated on every page (e.g. column labels), 0 by default */
	default int getVerticalRepeatingHeight() {
		return 0;
	}
}
