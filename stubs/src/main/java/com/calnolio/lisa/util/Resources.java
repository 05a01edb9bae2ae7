package com.calnolio.lisa.util;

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

	private static final Resources INSTANCE = new Resources();

	private Resources() {
	}

	public static Resources getInstance() {
		return INSTANCE;
	}
}
