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

	private final boolean paintBackground;

	private JTable table;
	private Object value;
	private boolean selected;
	private boolean focused;
	private int row;
	private int column;
	private LNCellFormat cellFormat = new LNCellFormat();
	private Graphics2D graphics;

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
			paintContentAndSelection();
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

	/**
	 * Paints the cell's content. The default paints the symbol or image and the text.
	 */
	protected void paintContentAndSelection() {
		LNCellContentFormatter<Object> formatter = getContentFormatter();
		String text = formatter.toString(value);
		Icon icon = null;
		LNCellImage image = formatter.getImage(value);
		if (image != null) {
			icon = image.getIcon();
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
		int w = getWidth();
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
