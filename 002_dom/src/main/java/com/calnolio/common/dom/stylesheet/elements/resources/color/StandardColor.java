/*
 * Maps each named CSS color to its opaque AWT Color, a display label of the form "name #hex", and
 * a small swatch Icon built on first request. Each constant's constructor derives the label and
 * the Color from its CSS name and 24-bit RGB value. getIcon wraps that Color in the nested
 * ColorSwatchIcon and keeps the icon on the constant.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Stores standard named colors as {@link Color} instances and allows conversion to {@link Icon} instances.
 */
public enum StandardColor {
	/**
	 * Each constant pairs a lowercase CSS name with a 24-bit RGB value. StandardColorTypeConfig
	 * writes and reads the Java constant name through name() and valueOf, not the CSS name, so
	 * renaming a constant stops stored documents from loading. Some names share a value: AQUA and
	 * CYAN both use 0x00FFFF, and FUCHSIA and MAGENTA both use 0xFF00FF. These give equal Color
	 * objects but remain distinct constants.
	 */
	ALICE_BLUE("aliceblue", 0xF0F8FF),
	ANTIQUEWHITE("antiquewhite", 0xFAEBD7),
	AQUA("aqua", 0x00FFFF),
	AQUAMARINE("aquamarine", 0x7FFFD4),
	AZURE("azure", 0xF0FFFF),
	BEIGE("beige", 0xF5F5DC),
	BISQUE("bisque", 0xFFE4C4),
	BLACK("black", 0x000000),
	BLANCHED_ALMOND("blanchedalmond", 0xFFEBCD),
	BLUE("blue", 0x0000FF),
	BLUEVIOLET("blueviolet", 0x8A2BE2),
	BROWN("brown", 0xA52A2A),
	BURLY_WOOD("burlywood", 0xDEB887),
	CADETBLUE("cadetblue", 0x5F9EA0),
	CHARTREUSE("chartreuse", 0x7FFF00),
	CHOCOLATE("chocolate", 0xD2691E),
	CORAL("coral", 0xFF7F50),
	CORNFLOWERBLUE("cornflowerblue", 0x6495ED),
	CORNSILK("cornsilk", 0xFFF8DC),
	CRIMSON("crimson", 0xDC143C),
	CYAN("cyan", 0x00FFFF),
	DARKBLUE("darkblue", 0x00008B),
	DARKCYAN("darkcyan", 0x008B8B),
	DARKGOLDENROD("darkgoldenrod", 0xB8860B),
	DARKGRAY("darkgray", 0xA9A9A9),
	DARKGREEN("darkgreen", 0x006400),
	DARKKHAKI("darkkhaki", 0xBDB76B),
	DARKMAGENTA("darkmagenta", 0x8B008B),
	DARKOLIVEGREEN("darkolivegreen", 0x556B2F),
	DARKORANGE("darkorange", 0xFF8C00),
	DARKORCHID("darkorchid", 0x9932CC),
	DARKRED("darkred", 0x8B0000),
	DARKSALMON("darksalmon", 0xE9967A),
	DARKSEAGREEN("darkseagreen", 0x8FBC8F),
	DARKSLATEBLUE("darkslateblue", 0x483D8B),
	DARKSLATEGRAY("darkslategray", 0x2F4F4F),
	DARKTURQUOISE("darkturquoise", 0x00CED1),
	DARKVIOLET("darkviolet", 0x9400D3),
	DEEPPINK("deeppink", 0xFF1493),
	DEEPSKYBLUE("deepskyblue", 0x00BFFF),
	DIMGRAY("dimgray", 0x696969),
	DODGERBLUE("dodgerblue", 0x1E90FF),
	FIREBRICK("firebrick", 0xB22222),
	FLORALWHITE("floralwhite", 0xFFFAF0),
	FORESTGREEN("forestgreen", 0x228B22),
	FUCHSIA("fuchsia", 0xFF00FF),
	GAINSBORO("gainsboro", 0xDCDCDC),
	GHOSTWHITE("ghostwhite", 0xF8F8FF),
	GODL("gold", 0xFFD700),
	GOLDENROD("goldenrod", 0xDAA520),
	GRAY("gray", 0x808080),
	GREEN("green", 0x008000),
	GREENYELLOW("greenyellow", 0xADFF2F),
	HONEYDEW("honeydew", 0xF0FFF0),
	HOTPINK("hotpink", 0xFF69B4),
	INDIANRED("indianred", 0xCD5C5C),
	INDIGO("indigo", 0x4B0082),
	IVORY("ivory", 0xFFFFF0),
	KHAKI("khaki", 0xF0E68C),
	LAVENDER("lavender", 0xE6E6FA),
	LAVENDERBLUSH("lavenderblush", 0xFFF0F5),
	LAWNGREEN("lawngreen", 0x7CFC00),
	LEMONCHIFFON("lemonchiffon", 0xFFFACD),
	LIGHTBLUE("lightblue", 0xADD8E6),
	LIGHTCORAL("lightcoral", 0xF08080),
	LIGHTCYAN("lightcyan", 0xE0FFFF),
	LIGHTGOLDENRODYELLOW("lightgoldenrodyellow", 0xFAFAD2),
	LIGHTGRAY("lightgray", 0xD3D3D3),
	LIGHTGREEN("lightgreen", 0x90EE90),
	LIGHTPINK("lightpink", 0xFFB6C1),
	LIGHTSALMON("lightsalmon", 0xFFA07A),
	LIGHTSEAGREEN("lightseagreen", 0x20B2AA),
	LIGHTSKYBLUE("lightskyblue", 0x87CEFA),
	LIGHTSLATEGRAY("lightslategray", 0x778899),
	LIGHTSTEELBLUE("lightsteelblue", 0xB0C4DE),
	LIGHTYELLOW("lightyellow", 0xFFFFE0),
	LIME("lime", 0x00FF00),
	LIMEGREEN("limegreen", 0x32CD32),
	LINEN("linen", 0xFAF0E6),
	MAGENTA("magenta", 0xFF00FF),
	MAROON("maroon", 0x800000),
	MEDIUM_AQUAMARINE("mediumaquamarine", 0x66CDAA),
	MEDIUM_BLUE("mediumblue", 0x0000CD),
	MEDIUM_ORCHID("mediumorchid", 0xBA55D3),
	MEDIUM_PURPLE("mediumpurple", 0x9370DB),
	MEDIUM_SEA_GREEN("mediumseagreen", 0x3CB371),
	MEDIUM_SLATE_BLUE("mediumslateblue", 0x7B68EE),
	MEDIUM_SPRING_GREEN("mediumspringgreen", 0x00FA9A),
	MEDIUM_TURQUOISE("mediumturquoise", 0x48D1CC),
	MEDIUM_VIOLET_RED("mediumvioletred", 0xC71585),
	MIDNIGHT_BLUE("midnightblue", 0x191970),
	MINT_CREAM("mintcream", 0xF5FFFA),
	MISTY_ROSE("mistyrose", 0xFFE4E1),
	MOCCASIN("moccasin", 0xFFE4B5),
	NAVAJO_WHITE("navajowhite", 0xFFDEAD),
	NAVY("navy", 0x000080),
	OLD_LACE("oldlace", 0xFDF5E6),
	OLIVE("olive", 0x808000),
	OLIVE_DRAB("olivedrab", 0x6B8E23),
	ORANGE("orange", 0xFFA500),
	ORANGE_RED("orangered", 0xFF4500),
	ORCHID("orchid", 0xDA70D6),
	PALE_GOLDEN_ROD("palegoldenrod", 0xEEE8AA),
	PALE_GREEN("palegreen", 0x98FB98),
	PALE_TURQUOISE("paleturquoise", 0xAFEEEE),
	PALE_VIOLET_RED("palevioletred", 0xDB7093),
	PAPAYA_WHIP("papayawhip", 0xFFEFD5),
	PEACH_PUFF("peachpuff", 0xFFDAB9),
	PERU("peru", 0xCD853F),
	PINK("pink", 0xFFC0CB),
	PLUM("plum", 0xDDA0DD),
	POWDER_BLUE("powderblue", 0xB0E0E6),
	PURPLE("purple", 0x800080),
	RED("red", 0xFF0000),
	ROSY_BROWN("rosybrown", 0xBC8F8F),
	ROYAL_BLUE("royalblue", 0x4169E1),
	SADDLE_BROWN("saddlebrown", 0x8B4513),
	SALMON("salmon", 0xFA8072),
	SANDY_BROWN("sandybrown", 0xF4A460),
	SEA_GREEN("seagreen", 0x2E8B57),
	SEA_SHELL("seashell", 0xFFF5EE),
	SIENNA("sienna", 0xA0522D),
	SILVER("silver", 0xC0C0C0),
	SKY_BLUE("skyblue", 0x87CEEB),
	SLATE_BLUE("slateblue", 0x6A5ACD),
	SLATE_GRAY("slategray", 0x708090),
	SNOW("snow", 0xFFFAFA),
	SPRING_GREEN("springgreen", 0x00FF7F),
	STEEL_BLUE("steelblue", 0x4682B4),
	TAN("tan", 0xD2B48C),
	TEAL("teal", 0x008080),
	THISTLE("thistle", 0xD8BFD8),
	TOMATO("tomato", 0xFF6347),
	TURQUOISE("turquoise", 0x40E0D0),
	VIOLET("violet", 0xEE82EE),
	WHEAT("wheat", 0xF5DEB3),
	WHITE("white", 0xFFFFFF),
	WHITE_SMOKE("whitesmoke", 0xF5F5F5),
	YELLOW("yellow", 0xFFFF00),
	YELLOW_GREEN("yellowgreen", 0x9ACD32);

	private final String cssName;
	private final String displayLabel;
	private final Color color;
	/**
	 * Built lazily by getIcon and then kept for the life of the constant.
	 */
	private transient Icon icon;

	/**
	 * Constructor.
	 *
	 * @param cssName  the color's CSS name
	 * @param hexValue the hex value of this color, in the format RRGGBB ("rgb" order)
	 */
	private StandardColor(final String cssName, final int hexValue) {
		this.cssName = cssName;
		// Integer.toHexString writes lowercase digits and drops leading zeros, so the label does
		// not always show six digits. DARKBLUE (0x00008B) becomes "darkblue #8b" and BLACK becomes
		// "black #0".
		displayLabel = cssName + " #" + Integer.toHexString(hexValue);
		// The int Color constructor reads the low 24 bits as RGB and sets alpha to 255, so every
		// constant is fully opaque.
		color = new Color(hexValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Returns the display label, not the constant name, so the result cannot be passed back to
		// valueOf. Persistence uses name() instead.
		return displayLabel;
	}

	/**
	 * @return the {@link Color} corresponding to this enum element
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @return an {@link Icon} that will be painted using this enum elements color.
	 */
	public Icon getIcon() {
		// The icon is created on the first call, and later calls return that same instance.
		if (icon == null) {
			icon = new ColorSwatchIcon(color);
		}
		return icon;
	}

	/**
	 * @return the CSS name of this enum element
	 */
	public String getName() {
		return cssName;
	}

	/**
	 * An icon that fills a color swatch.
	 */
	private static class ColorSwatchIcon implements Icon {
		private final Color color;

		/**
		 * Constructor.
		 *
		 * @param color the swatch color
		 */
		public ColorSwatchIcon(final Color color) {
			this.color = color;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
			g.setColor(color);
			// The fill starts one pixel in and is one pixel smaller than the icon. For a 16-pixel
			// icon at (x, y) it covers x+1 to x+15 and y+1 to y+15, leaving the top row and left
			// column unpainted. The extent comes from getIconWidth and getIconHeight, so changing
			// those resizes the fill as well.
			g.fillRect(x + 1, y + 1, getIconWidth() - 1, getIconHeight() - 1);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getIconWidth() {
			return 16;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getIconHeight() {
			return 16;
		}
	}
}
