package com.calnolio.lisa.util;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.Resources}.
 * <p>
 * The row formats of tree tables. Nodes name their format by one of the {@code FORMAT_*} ids (see
 * {@code getRowFormatID()}); {@link #getRowFormat(int)} hands out the format for an id.
 */
public final class Resources {
	public static final int FORMAT_CONTENT_BLACK = 1;
	public static final int FORMAT_CONTENT_BLUE = 2;
	public static final int FORMAT_CONTENT_BLUE_BOLD = 3;
	public static final int FORMAT_CONTENT_GRAY = 4;
	public static final int FORMAT_CONTENT_RED = 5;
	public static final int FORMAT_CONTENT_TOTAL_SUM = 6;
	public static final int FORMAT_CONTENT_TOTAL_SUM_BLUE = 7;
	public static final int FORMAT_EMPTY_DOUBLELINE = 8;
	public static final int FORMAT_EMPTY_HALF_LINEHEIGHT_TRAVERSABLE = 9;
	public static final int FORMAT_EMPTY_SEVERALLINE = 10;
	public static final int FORMAT_EMPTY_WHOLELINE = 11;
	public static final int FORMAT_FOLDER_1_BLUE = 12;
	public static final int FORMAT_FOLDER_4_STANDARD = 13;
	public static final int FORMAT_FOLDER_4_STANDARD_BOLD = 14;
	public static final int FORMAT_FOLDER_4_STANDARD_GRAY = 15;
	public static final int FORMAT_FOLDER_5_DASHED = 16;
	public static final int FORMAT_FOLDER_7_LIGHT_BLUE = 17;
	public static final int FORMAT_FOLDER_8_GRAY = 18;
	public static final int FORMAT_FOLDER_ROOT = 19;
	public static final int FORMAT_CONTENT_BLACK_BOLD = 20;
	public static final int FORMAT_FOLDER_3_GREEN = 21;

	private static final Resources INSTANCE = new Resources();

	private final Map<Integer, LNTreeTableRowFormat> rowFormats = new HashMap<>();

	private Resources() {
		Color black = Color.BLACK;
		Color blue = LookAndFeel.COLOR_FOREGROUND_BLUE;
		Color gray = LookAndFeel.COLOR_FOREGROUND_GREY;
		LNFont plain = LookAndFeel.FONT_STANDARD;
		LNFont bold = LookAndFeel.FONT_STANDARD_BOLD;
		define(FORMAT_CONTENT_BLACK, black, plain, null, 18);
		define(FORMAT_CONTENT_BLACK_BOLD, black, bold, null, 18);
		define(FORMAT_CONTENT_BLUE, blue, plain, null, 18);
		define(FORMAT_CONTENT_BLUE_BOLD, blue, bold, null, 18);
		define(FORMAT_CONTENT_GRAY, gray, plain, null, 18);
		define(FORMAT_CONTENT_RED, LookAndFeel.COLOR_FOREGROUND_RED, plain, null, 18);
		define(FORMAT_CONTENT_TOTAL_SUM, black, bold, LNCellBorderStyle.BLACK, 20);
		define(FORMAT_CONTENT_TOTAL_SUM_BLUE, blue, bold, LNCellBorderStyle.BLACK, 20);
		define(FORMAT_EMPTY_DOUBLELINE, black, plain, null, 36);
		define(FORMAT_EMPTY_HALF_LINEHEIGHT_TRAVERSABLE, black, plain, null, 9);
		define(FORMAT_EMPTY_SEVERALLINE, black, plain, null, 54);
		define(FORMAT_EMPTY_WHOLELINE, black, plain, null, 18);
		define(FORMAT_FOLDER_1_BLUE, blue, bold, LNCellBorderStyle.GRAY, 24);
		define(FORMAT_FOLDER_3_GREEN, LookAndFeel.COLOR_FOREGROUND_GREEN, bold, LNCellBorderStyle.GRAY, 22);
		define(FORMAT_FOLDER_4_STANDARD, black, plain, LNCellBorderStyle.GRAY, 20);
		define(FORMAT_FOLDER_4_STANDARD_BOLD, black, bold, LNCellBorderStyle.GRAY, 20);
		define(FORMAT_FOLDER_4_STANDARD_GRAY, gray, plain, LNCellBorderStyle.GRAY, 20);
		define(FORMAT_FOLDER_5_DASHED, black, plain, LNCellBorderStyle.BLACK_DASHED, 20);
		define(FORMAT_FOLDER_7_LIGHT_BLUE, LookAndFeel.COLOR_BORDER_BLUE, plain, LNCellBorderStyle.GRAY, 20);
		define(FORMAT_FOLDER_8_GRAY, gray, plain, LNCellBorderStyle.GRAY, 20);
		define(FORMAT_FOLDER_ROOT, black, bold, LNCellBorderStyle.BLACK, 26);
	}

	/**
	 * Defines a row format: text colour and font, a line below the row (or none), the height; expanded rows are
	 * bold, rows of invalid nodes are red.
	 */
	private void define(int id, Color foreground, LNFont font, LNCellBorderStyle bottomLine, int height) {
		LNCellFormat row = format(foreground, font, bottomLine);
		LNCellFormat expanded = format(foreground, font.deriveFont(true, font.isItalic()), bottomLine);
		LNCellFormat invalid = format(LookAndFeel.COLOR_FOREGROUND_RED, font, bottomLine);
		LNCellFormat invalidExpanded = format(LookAndFeel.COLOR_FOREGROUND_RED, font.deriveFont(true, font.isItalic()),
				bottomLine);
		rowFormats.put(id, new LNTreeTableRowFormat(row, expanded, invalid, invalidExpanded, height));
	}

	private static LNCellFormat format(Color foreground, LNFont font, LNCellBorderStyle bottomLine) {
		LNCellFormat format = new LNCellFormat();
		format.setForeground(foreground);
		format.setFont(font);
		if (bottomLine != null) {
			format.setBorderStyle(SwingConstants.BOTTOM, bottomLine);
		}
		return format;
	}

	/** @return the row format of the id; the one of {@link #FORMAT_CONTENT_BLACK} for an unknown id */
	public LNTreeTableRowFormat getRowFormat(int rowFormatID) {
		LNTreeTableRowFormat format = rowFormats.get(rowFormatID);
		return format != null ? format : rowFormats.get(FORMAT_CONTENT_BLACK);
	}

	public static Resources getInstance() {
		return INSTANCE;
	}
}
