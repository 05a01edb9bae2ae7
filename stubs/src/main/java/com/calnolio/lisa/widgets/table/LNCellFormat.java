package com.calnolio.lisa.widgets.table;

import com.calnolio.lisa.util.LNFont;

import java.awt.Color;

import javax.swing.SwingConstants;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellFormat}.
 * <p>
 * How one table cell looks and behaves: alignment, font, colours, borders (indexed by the
 * {@link SwingConstants} side, 0 to 4), the content formatter that turns the value into text and symbol,
 * and the editor and renderer. A cell with no editor is read-only; a traversable cell can take the
 * keyboard focus even when it can't be edited.
 */
public class LNCellFormat {

	private int horizontalAlignment = SwingConstants.LEFT;
	private int verticalAlignment = SwingConstants.CENTER;
	private Color foreground;
	private LNCellBackground background;
	private LNFont font;
	private LNCellBorderStyle[] borderStyles = new LNCellBorderStyle[5];
	private LNCellContentFormatter<?> cellContentFormatter;
	private LNCellEditor cellEditor;
	private LNCellRenderer cellRenderer;
	private boolean drawVertical;
	private boolean strikeThrough;
	private boolean traversable = true;

	/**
	 * A left aligned, traversable format without editor.
	 */
	public LNCellFormat() {
	}

	/**
	 * @return a copy of this format that can be changed without touching this one (the editor,
	 *         renderer and formatter objects are shared)
	 */
	public LNCellFormat cloneFormat() {
		LNCellFormat copy = new LNCellFormat();
		copy.horizontalAlignment = horizontalAlignment;
		copy.verticalAlignment = verticalAlignment;
		copy.foreground = foreground;
		copy.background = background;
		copy.font = font;
		copy.borderStyles = borderStyles.clone();
		copy.cellContentFormatter = cellContentFormatter;
		copy.cellEditor = cellEditor;
		copy.cellRenderer = cellRenderer;
		copy.drawVertical = drawVertical;
		copy.strikeThrough = strikeThrough;
		copy.traversable = traversable;
		return copy;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/**
	 * @param horizontalAlignment one of {@link SwingConstants#LEFT}, {@link SwingConstants#CENTER},
	 *            {@link SwingConstants#RIGHT} (also LEADING/TRAILING); the callers' 1 (centred) and 3 (right aligned)
	 *            are kept as Swing's CENTER and RIGHT (2, left, is Swing's value too)
	 */
	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment == 1 ? SwingConstants.CENTER
				: horizontalAlignment == 3 ? SwingConstants.RIGHT : horizontalAlignment;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * @param verticalAlignment one of {@link SwingConstants#TOP}, {@link SwingConstants#CENTER},
	 *            {@link SwingConstants#BOTTOM}
	 */
	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	/**
	 * @return the text colour, or null for the table's default
	 */
	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	/**
	 * @return the background, or null for the table's default
	 */
	public LNCellBackground getBackground() {
		return background;
	}

	public void setBackground(LNCellBackground background) {
		this.background = background;
	}

	/**
	 * Sets a plain background colour (null for the table's default).
	 */
	public void setBackground(Color background) {
		this.background = background == null ? null : new LNCellBackground.Unique(background, false);
	}

	/**
	 * @return the font, or null for the table's default
	 */
	public LNFont getLNFont() {
		return font;
	}

	public void setFont(LNFont font) {
		this.font = font;
	}

	/**
	 * @param side the side, {@link SwingConstants#TOP}, {@link SwingConstants#LEFT},
	 *            {@link SwingConstants#BOTTOM}, {@link SwingConstants#RIGHT}, or 0 (the cell's
	 *            diagonal)
	 * @param style the style, null for none
	 */
	public void setBorderStyle(int side, LNCellBorderStyle style) {
		borderStyles[side] = style;
	}

	/**
	 * @return the border style of the given side, or null
	 */
	public LNCellBorderStyle getBorderStyle(int side) {
		return borderStyles[side];
	}

	public LNCellContentFormatter<?> getCellContentFormatter() {
		return cellContentFormatter;
	}

	/**
	 * @param cellContentFormatter turns the cell value into text, symbol and image; null for the
	 *            default ({@link DefaultLNCellContentFormatter#INSTANCE})
	 */
	public void setCellContentFormatter(LNCellContentFormatter<?> cellContentFormatter) {
		this.cellContentFormatter = cellContentFormatter;
	}

	/**
	 * @return the editor, or null if the cell can't be edited
	 */
	public LNCellEditor getCellEditor() {
		return cellEditor;
	}

	/**
	 * @param cellEditor the editor, null makes the cell read-only
	 */
	public void setCellEditor(LNCellEditor cellEditor) {
		this.cellEditor = cellEditor;
	}

	/**
	 * @return the renderer, or null for the default text and symbol renderer
	 */
	public LNCellRenderer getCellRenderer() {
		return cellRenderer;
	}

	public void setCellRenderer(LNCellRenderer cellRenderer) {
		this.cellRenderer = cellRenderer;
	}

	public boolean isDrawVertical() {
		return drawVertical;
	}

	/**
	 * @param drawVertical whether the text is drawn rotated, bottom to top
	 */
	public void setDrawVertical(boolean drawVertical) {
		this.drawVertical = drawVertical;
	}

	public boolean isStrikeThrough() {
		return strikeThrough;
	}

	public void setStrikeThrough(boolean strikeThrough) {
		this.strikeThrough = strikeThrough;
	}

	public boolean isTraversable() {
		return traversable;
	}

	/**
	 * @param traversable whether the keyboard focus can move onto the cell
	 */
	public void setTraversable(boolean traversable) {
		this.traversable = traversable;
	}
}
