package com.calnolio.lisa.widgets.table;

import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellContentFormatter}.
 * <p>
 * Turns a cell value into what the cell shows: the text, the symbol in front of it, an image, and the
 * gap between image or symbol and text.
 *
 * @param <T> the type of the cell values
 */
public interface LNCellContentFormatter<T> {

	/**
	 * @param imagePlacement where the image or symbol is placed (a {@link javax.swing.SwingConstants} side)
	 * @return the gap in pixels between the image or symbol and the text
	 */
	int getGap(T value, byte imagePlacement, UIScaleContext uiScaleContext);

	/**
	 * @return the text to show, null for none
	 */
	String toString(T value);

	/**
	 * @return the symbol to show, {@code Symbol.NIL} for none
	 */
	Symbol getSymbol(T value);

	/**
	 * @return an image to show, null for none
	 */
	LNCellImage getImage(T value);
}
