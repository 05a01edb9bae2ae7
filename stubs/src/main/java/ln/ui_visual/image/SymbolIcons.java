package ln.ui_visual.image;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import ln.base_data.other.Image;
import ln.base_data.other.Symbol;

/**
 * Icons for symbols (helper of the toolkit stand-ins). The symbols' pictures are not part of this source tree, so a
 * symbol's icon keeps the symbol's place at its size (taken from its name, {@code _16}, {@code _24} ...) without a
 * picture.
 */
public final class SymbolIcons {
	private SymbolIcons() {
	}

	public static Icon getIcon(Image image) {
		return blank(sizeOf(image == null ? "" : image.encode()));
	}

	public static Icon getIcon(Symbol symbol) {
		return blank(sizeOf(symbol == null ? "" : symbol.encode()));
	}

	private static Icon blank(int size) {
		return new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// no picture available for the symbol
			}

			@Override
			public int getIconWidth() {
				return size;
			}

			@Override
			public int getIconHeight() {
				return size;
			}
		};
	}

	private static int sizeOf(String name) {
		int us = name.lastIndexOf('_');
		if (us >= 0) {
			try {
				return Integer.parseInt(name.substring(us + 1));
			} catch (NumberFormatException e) {
				// no size in the name
			}
		}
		return 16;
	}
}
