package jvm.ui_svg.resources;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

import ln.base_data.other.Symbol;

/** Stands in for the framework type {@code jvm.ui_svg.resources.SwingIcon}: a Swing icon drawn from a {@link Symbol} (its image). */
public class SwingIcon implements Icon {
	public static final SwingIcon Warning_16 = new SwingIcon(Symbol.WARNING_16);
	public static final SwingIcon Bullet_Red_16 = new SwingIcon(Symbol.BULLET_RED_16);

	private final Symbol symbol;

	public SwingIcon(Symbol symbol) {
		this.symbol = symbol;
	}

	/** The symbol the icon shows. */
	public Symbol getSymbol() {
		return symbol;
	}

	private Image image() {
		return symbol == null || symbol.isNIL() ? null : symbol.getImage();
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Image image = image();
		if (image != null) {
			g.drawImage(image, x, y, c);
		}
	}

	@Override
	public int getIconWidth() {
		Image image = image();
		return image == null ? 0 : Math.max(0, image.getWidth(null));
	}

	@Override
	public int getIconHeight() {
		Image image = image();
		return image == null ? 0 : Math.max(0, image.getHeight(null));
	}
}
