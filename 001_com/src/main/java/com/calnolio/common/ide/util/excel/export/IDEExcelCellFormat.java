/*
 * Describes how one exported cell looks: text and background color, font, horizontal alignment,
 * vertical drawing and up to five border slots. A format is made only through the nested Builder,
 * because the constructor is private and no setters exist. The Builder collects the values and
 * build() copies them into a new instance. toLNCellFormat() then turns that instance into the
 * LNCellFormat that the table and tree export wrappers return.
 */
package com.calnolio.common.ide.util.excel.export;

import com.calnolio.lisa.util.LNFont;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the look of an Excel cell, namely text color, text style,
 * background color, border colors and border line styles and horizontal alignment.
 *
 * Use {@link IDEExcelCellFormat#builder()},
 * set fields and immediately {@link Builder#build()}.
 * We strongly recommend that you re-use this object as much as possible, to save memory and performance.
 */
public final class IDEExcelCellFormat {

    private Color foreground;

    private Color background;

    private boolean drawVertical;

    private Font font;

    private HorizontalAlignment horizontalAlignment;

    /**
     * Has five slots, copied from the Builder's array. Slot 4 has no Builder setter, so it is null
     * in every built format.
     */
    private IDEExcelCellBorderStyle[] borderStyles;

    /**
     * To prevent instantiation of this class
     * please use the {@link Builder} via {@link IDEExcelCellFormat#builder()}.
     */
    private IDEExcelCellFormat() {
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    public boolean isDrawVertical() {
        return drawVertical;
    }

    public Font getFont() {
        return font;
    }

    /**
     * Returns null for any slot that was never set. An id outside 0..4 throws
     * ArrayIndexOutOfBoundsException. For example, after bottomBorder(RED_LINE), getBorderStyle(1)
     * returns RED_LINE.
     */
    public IDEExcelCellBorderStyle getBorderStyle(int borderStyleId){
        return borderStyles[borderStyleId];
    }

    public static Builder builder(){
        return new Builder();
    }

    /**
     * Copies only the non-null color, font, background and border values, so anything left unset
     * keeps LNCellFormat's own default. Alignment and drawVertical are written every time. This
     * needs a non-null alignment: passing null to Builder.horizontalAlignment makes this method
     * throw NullPointerException.
     */
    @NotNull
    LNCellFormat toLNCellFormat(){
        final LNCellFormat cellFormat = new LNCellFormat();

        if(foreground != null)
            cellFormat.setForeground(foreground);

        if(font != null)
            cellFormat.setFont(new LNFont(font));

        if(background != null)
            cellFormat.setBackground(new LNCellBackground.Unique(background, false));


        // Each slot index is passed on unchanged as the border id. Each set slot is converted
        // through its line style's int value; for example, BLACK_DASHED becomes black, thickness
        // 1, style 2.
        for(int i = 0; i < 5; i++){
            final IDEExcelCellBorderStyle ideExcelCellBorderStyle = borderStyles[i];
            if(ideExcelCellBorderStyle != null)
                cellFormat.setBorderStyle(i, new LNCellBorderStyle(ideExcelCellBorderStyle.getColor(), ideExcelCellBorderStyle.getThickness(), ideExcelCellBorderStyle.getLineStyle().getIntValue()) );
        }

        cellFormat.setHorizontalAlignment(horizontalAlignment.getIntValue());

        cellFormat.setDrawVertical(drawVertical);
        return cellFormat;
    }

    /**
     * Unset fields start as null and false. Each setter returns the same builder so calls can be
     * chained. build() can be called more than once, and each call gives a separate format.
     */
    public static class Builder {

        private Color foreground;

        private Color background;

        private boolean drawVertical;

        private Font font;

        /**
         * The default EMPTY reaches the converted format as alignment -1.
         */
        private HorizontalAlignment horizontalAlignment = HorizontalAlignment.EMPTY;

        // Indices: 0 = top, 1 = bottom, 2 = left, 3 = right
        private IDEExcelCellBorderStyle[] borderStyles = new IDEExcelCellBorderStyle[5];

        public Builder foreground(Color foreground) {
            this.foreground = foreground;
            return this;
        }

        public Builder background(Color background) {
            this.background = background;
            return this;
        }

        public Builder drawVertical(boolean drawVertical) {
            this.drawVertical = drawVertical;
            return this;
        }

        public Builder font(Font font) {
            this.font = font;
            return this;
        }

        public Builder horizontalAlignment(HorizontalAlignment horizontalAlignment) {
            this.horizontalAlignment = horizontalAlignment;
            return this;
        }

        /**
         * Each border setter writes to a fixed slot, so calling it again replaces the earlier
         * style. Passing null clears that border.
         */
        public Builder topBorder(IDEExcelCellBorderStyle lnBorderStyle){
            borderStyles[0] = lnBorderStyle;
            return this;
        }

        public Builder leftBorder(IDEExcelCellBorderStyle lnBorderStyle){
            borderStyles[2] = lnBorderStyle;
            return this;
        }

        public Builder rightBorder(IDEExcelCellBorderStyle lnBorderStyle){
            borderStyles[3] = lnBorderStyle;
            return this;
        }

        public Builder bottomBorder(IDEExcelCellBorderStyle lnBorderStyle){
            borderStyles[1] = lnBorderStyle;
            return this;
        }

        public IDEExcelCellFormat build(){
            final IDEExcelCellFormat IDEExcelCellFormat = new IDEExcelCellFormat();
            IDEExcelCellFormat.foreground = foreground;
            IDEExcelCellFormat.background = background;
            IDEExcelCellFormat.drawVertical = drawVertical;
            IDEExcelCellFormat.font = font;
            IDEExcelCellFormat.horizontalAlignment = horizontalAlignment;
            // The array is copied, not shared, so using the builder after build() does not change
            // formats that were already built.
            IDEExcelCellFormat.borderStyles = borderStyles.clone();
            return IDEExcelCellFormat;
        }
    }

}
