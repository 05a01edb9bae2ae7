package com.calnolio.lisa.widgets.layout;

import com.calnolio.lisa.widgets.layout.DefaultFormAlignment.DefaultHorizontalAlignment;
import com.calnolio.lisa.widgets.layout.DefaultFormAlignment.DefaultVerticalAlignment;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FormAlignment}: where a component sits in its
 * cell of a form layout. The constants are the usual placements; {@link DefaultFormAlignment} combines any two.
 */
public interface FormAlignment {

	FormAlignment WEST = new DefaultFormAlignment(DefaultHorizontalAlignment.Left, DefaultVerticalAlignment.Center);
	FormAlignment EAST = new DefaultFormAlignment(DefaultHorizontalAlignment.Right, DefaultVerticalAlignment.Center);
	FormAlignment CENTER = new DefaultFormAlignment(DefaultHorizontalAlignment.Center, DefaultVerticalAlignment.Center);
	FormAlignment NORTH = new DefaultFormAlignment(DefaultHorizontalAlignment.Center, DefaultVerticalAlignment.Top);
	FormAlignment NORTHWEST = new DefaultFormAlignment(DefaultHorizontalAlignment.Left, DefaultVerticalAlignment.Top);
	FormAlignment NORTHEAST = new DefaultFormAlignment(DefaultHorizontalAlignment.Right, DefaultVerticalAlignment.Top);
	FormAlignment NORTH_FILL = new DefaultFormAlignment(DefaultHorizontalAlignment.Fill, DefaultVerticalAlignment.Top);
	FormAlignment HORIZONTAL_FILL = new DefaultFormAlignment(DefaultHorizontalAlignment.Fill, DefaultVerticalAlignment.Center);
	FormAlignment VERTICAL_FILL = new DefaultFormAlignment(DefaultHorizontalAlignment.Left, DefaultVerticalAlignment.Fill);
	FormAlignment BOTH_FILL = new DefaultFormAlignment(DefaultHorizontalAlignment.Fill, DefaultVerticalAlignment.Fill);
	/** A caption left of a field: lined up with the first line of the other components of its row. */
	FormAlignment LABEL_WEST = new DefaultFormAlignment(DefaultHorizontalAlignment.Left, DefaultVerticalAlignment.FirstLine);
	/** A caption right of a field, lined up like {@link #LABEL_WEST}. */
	FormAlignment LABEL_EAST = new DefaultFormAlignment(DefaultHorizontalAlignment.Right, DefaultVerticalAlignment.FirstLine);

	/**
	 * The bounds of a component in its cell.
	 *
	 * @param cell the cell (all spanned columns and rows)
	 * @param pref the component's preferred size
	 * @param rowFirstLine the first line of the row the cell starts in, for captions
	 */
	Rectangle getBounds(Rectangle cell, Dimension pref, FirstLineSize rowFirstLine);

	/** Whether the component takes the whole width of its cell. */
	boolean fillsHorizontally();

	/** Whether the component takes the whole height of its cell. */
	boolean fillsVertically();

	/** Whether the component is a caption that lines up with the first line of its row. */
	default boolean isCaption() {
		return false;
	}
}
