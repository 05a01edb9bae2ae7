package com.calnolio.lisa.widgets.table;

import com.calnolio.lisa.util.LookAndFeel;

import java.awt.Color;

import javax.swing.SwingConstants;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellFormatFactory}.
 * <p>
 * The shared cell formats. They are shared objects: callers that change a format take a
 * {@link LNCellFormat#cloneFormat() copy} first. None of them has an editor except the check box ones.
 */
public final class LNCellFormatFactory {

	private static final Color SUM_BACKGROUND = new Color(0xE8, 0xEE, 0xF7);
	private static final Color LABEL_BACKGROUND = new Color(0xEE, 0xEE, 0xEE);
	private static final Color LABEL_FOREGROUND = new Color(0x40, 0x40, 0x40);

	/** Read-only, keyboard traversable, left aligned. */
	public static final LNCellFormat FORMAT_TRAVERSABLE_LEFT = create(SwingConstants.LEFT, true);
	/** Read-only, keyboard traversable, centred. */
	public static final LNCellFormat FORMAT_TRAVERSABLE_CENTER = create(SwingConstants.CENTER, true);
	/** Read-only, keyboard traversable, right aligned. */
	public static final LNCellFormat FORMAT_TRAVERSABLE_RIGHT = create(SwingConstants.RIGHT, true);
	/** Read-only, skipped by the keyboard, left aligned. */
	public static final LNCellFormat FORMAT_NONE_TRAVERSABLE_LEFT = create(SwingConstants.LEFT, false);
	/** Read-only, skipped by the keyboard, centred. */
	public static final LNCellFormat FORMAT_NONE_TRAVERSABLE_CENTER = create(SwingConstants.CENTER, false);
	/** A column label, left aligned. */
	public static final LNCellFormat FORMAT_COLUMN_LABEL_LEFT = createColumnLabel(SwingConstants.LEFT);
	/** A column label, centred. */
	public static final LNCellFormat FORMAT_COLUMN_LABEL_CENTER = createColumnLabel(SwingConstants.CENTER);
	/** A sum row cell, left aligned. */
	public static final LNCellFormat FORMAT_ROW_SUM_LEFT = createRowSum(SwingConstants.LEFT);
	/** A sum row cell, centred. */
	public static final LNCellFormat FORMAT_ROW_SUM_CENTER = createRowSum(SwingConstants.CENTER);
	/** A sum row cell, right aligned. */
	public static final LNCellFormat FORMAT_ROW_SUM_RIGHT = createRowSum(SwingConstants.RIGHT);
	/** A centred check box cell that edits Boolean values. */
	public static final LNCellFormat FORMAT_CHECKBOX_CENTER = createFormatCheckboxCenter();

	private LNCellFormatFactory() {
	}

	/**
	 * @return a new centred format with its own check box editor and renderer for Boolean (or Bool) values
	 */
	public static LNCellFormat createFormatCheckboxCenter() {
		LNCellFormat format = create(SwingConstants.CENTER, true);
		CheckBoxCellEditor editor = new CheckBoxCellEditor();
		format.setCellEditor(editor);
		format.setCellRenderer(editor.createRenderer());
		return format;
	}

	private static LNCellFormat create(int alignment, boolean traversable) {
		LNCellFormat format = new LNCellFormat();
		format.setHorizontalAlignment(alignment);
		format.setTraversable(traversable);
		return format;
	}

	private static LNCellFormat createColumnLabel(int alignment) {
		LNCellFormat format = create(alignment, false);
		format.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		format.setForeground(LABEL_FOREGROUND);
		format.setBackground(new LNCellBackground.Unique(LABEL_BACKGROUND, true));
		format.setBorderStyle(SwingConstants.BOTTOM, LNCellBorderStyle.GRAY);
		return format;
	}

	private static LNCellFormat createRowSum(int alignment) {
		LNCellFormat format = create(alignment, true);
		format.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		format.setBackground(new LNCellBackground.Unique(SUM_BACKGROUND, false));
		format.setBorderStyle(SwingConstants.TOP, LNCellBorderStyle.BLACK);
		return format;
	}
}
