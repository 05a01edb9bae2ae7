package com.calnolio.common.ide.util.excel.export;

import java.awt.Color;

/**
 * A style for cell borders containing thickness, color and the line style (cf. {@link CellBorderLineStyle}).
 *
 * Use one of the default instances, or instantiate a new one yourself.
 * We strongly recommend that you re-use this object as much as possible, to save memory and performance.
 */
public final class IDEExcelCellBorderStyle {

    private final Color color;

    private final int thickness;

    private final CellBorderLineStyle lineStyle;

    /**
     * Shared immutable defaults; the single-argument constructor gives thickness 1 with LINE.
     */
    public static final IDEExcelCellBorderStyle BLACK_LINE = new IDEExcelCellBorderStyle(Color.BLACK);
    public static final IDEExcelCellBorderStyle BLACK_DASHED = new IDEExcelCellBorderStyle(Color.BLACK, 1, CellBorderLineStyle.DASHED);
    /**
     * THICK variants use thickness 2.
     */
    public static final IDEExcelCellBorderStyle BLACK_THICK_LINE = new IDEExcelCellBorderStyle(Color.BLACK, 2, CellBorderLineStyle.LINE);

    public static final IDEExcelCellBorderStyle GRAY_LINE = new IDEExcelCellBorderStyle(Color.GRAY);
    public static final IDEExcelCellBorderStyle GRAY_DASHED = new IDEExcelCellBorderStyle(Color.GRAY, 1, CellBorderLineStyle.DASHED);
    public static final IDEExcelCellBorderStyle GRAY_THICK_LINE = new IDEExcelCellBorderStyle(Color.GRAY, 2, CellBorderLineStyle.LINE);

    public static final IDEExcelCellBorderStyle LIGHT_GRAY_LINE = new IDEExcelCellBorderStyle(Color.LIGHT_GRAY);
    public static final IDEExcelCellBorderStyle LIGHT_GRAY_DASHED = new IDEExcelCellBorderStyle(Color.LIGHT_GRAY, 1, CellBorderLineStyle.DASHED);
    public static final IDEExcelCellBorderStyle LIGHT_GRAY_THICK_LINE = new IDEExcelCellBorderStyle(Color.LIGHT_GRAY, 2, CellBorderLineStyle.LINE);

    public static final IDEExcelCellBorderStyle RED_LINE = new IDEExcelCellBorderStyle(Color.RED);
    public static final IDEExcelCellBorderStyle RED_DASHED = new IDEExcelCellBorderStyle(Color.RED, 1, CellBorderLineStyle.DASHED);
    public static final IDEExcelCellBorderStyle RED_THICK_LINE = new IDEExcelCellBorderStyle(Color.RED, 2, CellBorderLineStyle.LINE);

    /**
     * Creates a new instance defining color, thickness and line style.
     */
    public IDEExcelCellBorderStyle(Color color, int thickness, CellBorderLineStyle lineStyle) {
        // Fields are final and there are no setters, so one instance can safely be shared between
        // formats.
        this.color = color;
        this.thickness = thickness;
        this.lineStyle = lineStyle;
    }


    /**
     * Creates a new instance defining the border color.
     * Thickness is set to 1 and the line style is set to {@link com.calnolio.common.ide.util.excel.export.CellBorderLineStyle#LINE}.
     *
     * @param color
     */
    public IDEExcelCellBorderStyle(Color color){
        this(color, 1, CellBorderLineStyle.LINE);
    }

    public Color getColor() {
        return color;
    }

    public int getThickness() {
        return thickness;
    }

    public CellBorderLineStyle getLineStyle() {
        return lineStyle;
    }

}
