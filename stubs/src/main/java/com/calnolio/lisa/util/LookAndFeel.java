package com.calnolio.lisa.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.LookAndFeel}.
 * <p>
 * The colours and fonts of the application's look and feel.
 */
public final class LookAndFeel {
	private LookAndFeel() {
	}

	public static final Color COLOR_APPLICATION_BACKGROUND_BLUE = new Color(0xE8, 0xEF, 0xF7);
	public static final Color COLOR_BACKGROUND_BLUE = new Color(0xC6, 0xDB, 0xF2);
	public static final Color COLOR_BACKGROUND_BLUE_SELECTION = new Color(0x9C, 0xC2, 0xEB);
	public static final Color COLOR_BACKGROUND_GREY_HOVER = new Color(0xE6, 0xE6, 0xE6);
	public static final Color COLOR_BACKGROUND_RED = new Color(0xF9, 0xD6, 0xD6);
	public static final Color COLOR_BACKGROUND_WHITE = Color.WHITE;
	public static final Color COLOR_BACKGROUND_WHITE_DISABLED = new Color(0xF4, 0xF4, 0xF4);
	public static final Color COLOR_BACKGROUND_YELLOW = new Color(0xFF, 0xF8, 0xC4);

	public static final Color COLOR_BORDER_BLUE = new Color(0x4A, 0x7E, 0xBB);
	public static final Color COLOR_BORDER_DARK_GREY = new Color(0x70, 0x70, 0x70);
	public static final Color COLOR_BORDER_GREY = new Color(0xA0, 0xA0, 0xA0);
	public static final Color COLOR_BORDER_LIGHT_GREY = new Color(0xD0, 0xD0, 0xD0);
	public static final Color COLOR_BORDER_RED = new Color(0xD0, 0x20, 0x20);

	public static final Color COLOR_FOREGROUND_BERRY = new Color(0x9B, 0x1B, 0x5A);
	public static final Color COLOR_FOREGROUND_BLUE = new Color(0x1F, 0x5F, 0xAF);
	public static final Color COLOR_FOREGROUND_DARK_BLUE = new Color(0x0F, 0x2F, 0x6F);
	public static final Color COLOR_FOREGROUND_GREEN = new Color(0x1E, 0x8A, 0x3C);
	public static final Color COLOR_FOREGROUND_GREY = new Color(0x80, 0x80, 0x80);
	public static final Color COLOR_FOREGROUND_ORANGE = new Color(0xE0, 0x7A, 0x10);
	public static final Color COLOR_FOREGROUND_RED = new Color(0xC8, 0x10, 0x10);

	/** Background of title bars and tool bars: light blue fading to the application background. */
	public static final com.calnolio.lisa.widgets.layout.FadingColor FADING_COLOR_TITLE_COMPONENTS = new com.calnolio.lisa.widgets.layout.FadingColor(
			new Color(0xF4, 0xF8, 0xFC), COLOR_APPLICATION_BACKGROUND_BLUE);
	/** Background of the main menu: blue fading to light blue. */
	public static final com.calnolio.lisa.widgets.layout.FadingColor FADING_COLOR_MAIN_MENU = new com.calnolio.lisa.widgets.layout.FadingColor(
			COLOR_BACKGROUND_BLUE, COLOR_APPLICATION_BACKGROUND_BLUE);

	public static final Color EXPLORER_BORDER_COLOR = COLOR_BORDER_LIGHT_GREY;
	public static final Color FORM_PANEL_BORDER_COLOR = COLOR_BORDER_GREY;
	public static final Color MAIN_MENU_BORDER_COLOR = COLOR_BORDER_BLUE;
	/** Fully transparent, for panels that let their parent's background show. */
	public static final Color TRANSPARENT_BACKGROUND = new Color(0, 0, 0, 0);

	public static final LNFont FONT_STANDARD = new LNFont(new Font(Font.DIALOG, Font.PLAIN, 12));
	public static final LNFont FONT_STANDARD_BOLD = FONT_STANDARD.deriveFont(true, false);
	public static final LNFont FONT_STANDARD_ITALIC = FONT_STANDARD.deriveFont(false, true);
	/** The font that HTML texts embedded in labels are laid out with. */
	public static final LNFont FONT_STANDARD_HTML_EMBEDDED = FONT_STANDARD;
	public static final LNFont FONT_COURIER_NEW = new LNFont(new Font("Courier New", Font.PLAIN, 12));
	public static final LNFont FONT_MONOSPACED_EDITOR = new LNFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));

	/** @return the colour the Swing look and feel has under the key (e.g. "Panel.background") */
	public static Color getUIColor(String key) {
		return UIManager.getColor(key);
	}
}
