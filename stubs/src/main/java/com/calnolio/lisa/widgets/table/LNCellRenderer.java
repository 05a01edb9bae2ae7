package com.calnolio.lisa.widgets.table;

import com.calnolio.lisa.util.LNFont;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import ln.base_data.IconService;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellRenderer}.
 * <p>
 * Paints one table cell after its {@link LNCellFormat}: the background (if asked for), then
 * {@link #paintContentAndSelection()}, which subclasses override, then the format's borders. The default
 * content is the value's symbol or image and its text, as the format's {@link LNCellContentFormatter}
 * gives them.
 */
public abstract class LNCellRenderer extends JComponent implements TableCellRenderer {

	private static final Color GRID = new Color(0xE0, 0xE0, 0xE0);
	private static final Color EDITABLE = new Color(0xFF, 0xFB, 0xE6);

	private final boolean paintBackground;

	private JTable table;
	private Object value;
	private boolean selected;
	private boolean focused;
	private int row;
	private int column;
	private LNCellFormat cellFormat = new LNCellFormat();
	private Graphics2D graphics;
	private Symbol symbol;
	private boolean highlightEditable;
	private int contentInset;
	private int handleState;

	/**
	 * @param paintBackground whether the cell's background is painted before the content
	 */
	protected LNCellRenderer(boolean paintBackground) {
		this.paintBackground = paintBackground;
		setOpaque(paintBackground);
	}

	/**
	 * Sets what is painted next: the format of the cell (null for a plain one).
	 */
	public void setCellFormat(LNCellFormat cellFormat) {
		this.cellFormat = cellFormat == null ? new LNCellFormat() : cellFormat;
	}

	/**
	 * @param symbol a symbol shown instead of the content's own (e.g. a sort marker); null or NIL for none
	 */
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	/**
	 * Makes room for a tree in front of the content: the content starts after the inset, and a handle
	 * is painted just before it.
	 *
	 * @param inset the width in front of the content
	 * @param handleState 0 no handle, 1 a collapsed node's handle, 2 an expanded node's handle
	 */
	public void setTreeHandle(int inset, int handleState) {
		this.contentInset = inset;
		this.handleState = handleState;
	}

	/**
	 * @param highlightEditable whether the cell gets the background that marks editable cells
	 */
	public void setHighlightEditable(boolean highlightEditable) {
		this.highlightEditable = highlightEditable;
	}

	@Override
	public java.awt.Dimension getPreferredSize() {
		LNCellContentFormatter<Object> formatter = getContentFormatter();
		String text = formatter.toString(value);
		FontMetrics fm = getFontMetrics(getCellFont());
		int width = contentInset + 6 + (text == null ? 0 : fm.stringWidth(text));
		LNCellImage image = formatter.getImage(value);
		Icon icon = image != null ? image.getIcon() : LNTableIcons.iconOf(symbol != null && !symbol.isNIL() ? symbol : formatter.getSymbol(value));
		if (icon != null) {
			width += icon.getIconWidth() + 4;
		}
		return new java.awt.Dimension(width, fm.getHeight() + 4);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		this.table = table;
		this.value = value;
		this.selected = isSelected;
		this.focused = hasFocus;
		this.row = row;
		this.column = column;
		setFont(table == null ? null : table.getFont());
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		graphics = (Graphics2D) g.create();
		try {
			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			if (paintBackground) {
				graphics.setColor(getBackgroundColor());
				graphics.fillRect(0, 0, getWidth(), getHeight());
			}
			if (handleState != 0) {
				paintHandle();
			}
			Graphics2D whole = graphics;
			graphics = (Graphics2D) whole.create(contentInset, 0, Math.max(0, getWidth() - contentInset), getHeight());
			try {
				paintContentAndSelection();
			} finally {
				graphics.dispose();
				graphics = whole;
			}
			for (int side = 0; side <= SwingConstants.RIGHT; side++) {
				LNCellBorderStyle style = cellFormat.getBorderStyle(side);
				if (style != null) {
					style.paint(graphics, side, getWidth(), getHeight());
				}
			}
			if (focused) {
				graphics.setColor(table != null ? table.getSelectionBackground().darker() : Color.DARK_GRAY);
				graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
		} finally {
			graphics.dispose();
			graphics = null;
		}
	}

	private void paintHandle() {
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.GRAY);
		int size = 9;
		int x = contentInset - 16 + (16 - size) / 2;
		int y = (getHeight() - size) / 2;
		java.awt.Polygon p = new java.awt.Polygon();
		if (handleState == 1) {
			p.addPoint(x + 2, y);
			p.addPoint(x + size - 1, y + size / 2);
			p.addPoint(x + 2, y + size - 1);
		} else {
			p.addPoint(x, y + 2);
			p.addPoint(x + size - 1, y + 2);
			p.addPoint(x + size / 2, y + size - 1);
		}
		g.fillPolygon(p);
		g.dispose();
	}

	/**
	 * @return the width available to the content (the cell's width without a tree in front of it)
	 */
	protected int getContentWidth() {
		return Math.max(0, getWidth() - contentInset);
	}

	/**
	 * Paints the cell's content. The default paints the symbol or image and the text.
	 */
	protected void paintContentAndSelection() {
		LNCellContentFormatter<Object> formatter = getContentFormatter();
		String text = value == null ? "" : formatter.toString(value);
		Icon icon = null;
		LNCellImage image = formatter.getImage(value);
		if (image != null) {
			icon = image.getIcon();
		} else if (symbol != null && !symbol.isNIL()) {
			icon = LNTableIcons.iconOf(symbol);
		} else {
			icon = LNTableIcons.iconOf(formatter.getSymbol(value));
		}
		paintTextAndIcon(text, icon, formatter.getGap(value, (byte) SwingConstants.LEFT, null));
	}

	/**
	 * Paints an icon and a text after the cell format (alignment, font, colour, strike through,
	 * vertical text).
	 */
	protected void paintTextAndIcon(String text, Icon icon, int gap) {
		Graphics2D g = graphics;
		int w = getContentWidth();
		int h = getHeight();
		Font font = getCellFont();
		g.setFont(font);
		g.setColor(getForegroundColor());
		FontMetrics fm = g.getFontMetrics(font);
		if (cellFormat.isDrawVertical() && text != null) {
			Graphics2D r = (Graphics2D) g.create();
			r.rotate(-Math.PI / 2);
			int textWidth = fm.stringWidth(text);
			r.drawString(text, -(h + textWidth) / 2, (w + fm.getAscent() - fm.getDescent()) / 2);
			r.dispose();
			return;
		}
		int iconWidth = icon == null ? 0 : icon.getIconWidth();
		int textWidth = text == null || text.isEmpty() ? 0 : fm.stringWidth(text);
		int contentWidth = iconWidth + textWidth + (iconWidth > 0 && textWidth > 0 ? gap : 0);
		int x;
		switch (cellFormat.getHorizontalAlignment()) {
			case SwingConstants.CENTER:
				x = (w - contentWidth) / 2;
				break;
			case SwingConstants.RIGHT:
			case SwingConstants.TRAILING:
				x = w - contentWidth - 3;
				break;
			default:
				x = 3;
				break;
		}
		if (icon != null) {
			int y = alignY(h, icon.getIconHeight());
			icon.paintIcon(this, g, x, y);
			x += iconWidth + (textWidth > 0 ? gap : 0);
		}
		if (textWidth > 0) {
			int top = alignY(h, fm.getHeight());
			int baseline = top + fm.getAscent();
			g.drawString(text, x, baseline);
			if (cellFormat.isStrikeThrough()) {
				int y = baseline - fm.getAscent() / 3;
				g.drawLine(x, y, x + textWidth, y);
			}
		}
	}

	private int alignY(int height, int contentHeight) {
		switch (cellFormat.getVerticalAlignment()) {
			case SwingConstants.TOP:
				return 1;
			case SwingConstants.BOTTOM:
				return height - contentHeight - 1;
			default:
				return (height - contentHeight) / 2;
		}
	}

	@SuppressWarnings("unchecked")
	private LNCellContentFormatter<Object> getContentFormatter() {
		LNCellContentFormatter<?> f = cellFormat.getCellContentFormatter();
		return f == null ? DefaultLNCellContentFormatter.INSTANCE : (LNCellContentFormatter<Object>) f;
	}

	/**
	 * @return the background of the cell after its format and selection state
	 */
	protected Color getBackgroundColor() {
		Color c = cellFormat.getBackground() == null ? null : cellFormat.getBackground().getColor(selected);
		if (c != null) {
			return c;
		}
		if (table == null) {
			return Color.WHITE;
		}
		if (highlightEditable && !selected) {
			return EDITABLE;
		}
		return selected ? table.getSelectionBackground() : table.getBackground();
	}

	/**
	 * @return the text colour of the cell after its format and selection state
	 */
	protected Color getForegroundColor() {
		if (cellFormat.getForeground() != null) {
			return cellFormat.getForeground();
		}
		if (table == null) {
			return Color.BLACK;
		}
		return selected ? table.getSelectionForeground() : table.getForeground();
	}

	/**
	 * @return the font of the cell after its format
	 */
	protected Font getCellFont() {
		LNFont f = cellFormat.getLNFont();
		Font font = f == null ? null : f.getAWTFont();
		if (font == null) {
			font = table != null ? table.getFont() : getFont();
		}
		return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
	}

	/**
	 * @return the graphics to paint with; valid only during {@link #paintContentAndSelection()}
	 */
	protected Graphics2D getCellGraphics() {
		return graphics;
	}

	/**
	 * @return the value of the cell being painted
	 */
	protected Object getValue() {
		return value;
	}

	protected boolean isSelected() {
		return selected;
	}

	protected int getRow() {
		return row;
	}

	protected int getColumn() {
		return column;
	}

	protected LNCellFormat getCellFormat() {
		return cellFormat;
	}

	static Color gridColor() {
		return GRID;
	}

	/**
	 * The renderer of cells whose format names none: background, symbol or image, text, borders.
	 */
	static final class Default extends LNCellRenderer {
		Default() {
			super(true);
		}
	}

	/**
	 * Symbol to icon for the default renderer.
	 */
	static final class LNTableIcons {
		private LNTableIcons() {
		}

		static Icon iconOf(Symbol symbol) {
			return symbol == null || symbol.isNIL() ? null : IconService.get().createIcon(symbol);
		}
	}
}
