package com.calnolio.lisa.widgets.table;

import java.awt.Color;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellBackground}.
 * <p>
 * The background of a cell: a colour, and whether a selected cell shows the selection colour or keeps
 * this colour.
 */
public abstract class LNCellBackground {

	/** The second background of alternating data rows. */
	public static final LNCellBackground UNIQUE_DATA_2 = new Unique(new Color(0xF2, 0xF6, 0xFB), false);

	/** The background of a disabled cell. */
	public static final LNCellBackground UNIQUE_WHITE_DISABLED = new Unique(new Color(0xF0, 0xF0, 0xF0), false);

	/**
	 * @param selected whether the cell is selected
	 * @return the colour to paint, or null to leave the table's default (selection) colour
	 */
	public abstract Color getColor(boolean selected);

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellBackground.Unique}:
	 * one colour.
	 */
	public static class Unique extends LNCellBackground {

		private final Color color;
		private final boolean keepWhenSelected;

		/**
		 * @param color the colour
		 * @param keepWhenSelected whether a selected cell keeps the colour instead of showing the
		 *            selection colour
		 */
		public Unique(Color color, boolean keepWhenSelected) {
			this.color = color;
			this.keepWhenSelected = keepWhenSelected;
		}

		@Override
		public Color getColor(boolean selected) {
			return selected && !keepWhenSelected ? null : color;
		}
	}
}
