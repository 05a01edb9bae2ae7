/*
 * Shared borders and colors for the tree editor, taken from the look-and-feel border colors so
 * that headers, side borders and backgrounds match. All values are built once, when the class
 * loads, through the default border factory. The focused and empty borders both use inset 1 on
 * every side, so switching between them does not shift content. Each side border sets one inset to
 * 0: the last for the left border and the second for the right.
 */
package com.calnolio.common.ide.editor.tree;

import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.borders.BorderFactory;

import java.awt.Color;

import javax.swing.border.Border;

/**
 * Borders and colors used to render the tree editor.
 */
public class RenderConstants {

    // base colors

    private static final Color COLOR_DARK_GREY = LookAndFeel.COLOR_BORDER_DARK_GREY;
    private static final Color COLOR_GREY = LookAndFeel.COLOR_BORDER_GREY;
    private static final Color COLOR_LIGHT_GREY = LookAndFeel.COLOR_BORDER_LIGHT_GREY;
    /**
     * Same color as COLOR_LIGHT_GREY; the marked side borders use COLOR_GREY instead.
     */
    private static final Color COLOR_SIDE_BORDER = LookAndFeel.COLOR_BORDER_LIGHT_GREY;

    // --------------
    // -   Borders  -
    // --------------

    public static final Border BORDER_LINE_DEFAULT = BorderFactory.getDefaultBorderFactory().createLineBorder(COLOR_DARK_GREY);
    public static final Border BORDER_EMPTY = BorderFactory.getDefaultBorderFactory().createEmptyBorder(1, 1, 1, 1);
    public static final Border BORDER_FOCUSED = BorderFactory.getDefaultBorderFactory().createMatteBorder(1, 1, 1, 1, COLOR_GREY);
    /**
     * The same Border object as BORDER_EMPTY, not a separate instance.
     */
    public static final Border BORDER_EDITOR = BORDER_EMPTY;
    /**
     * Uses the same 1,1,1,1 insets as the focused border, but in the look-and-feel blue background
     * color.
     */
    public static final Border BORDER_EDITOR_EDIT = BorderFactory.getDefaultBorderFactory().createMatteBorder(1, 1, 1, 1, LookAndFeel.COLOR_BACKGROUND_BLUE);
    public static final Border BORDER_LEFT_SIDE = BorderFactory.getDefaultBorderFactory().createMatteBorder(1, 1, 1, 0, COLOR_SIDE_BORDER);
    public static final Border BORDER_LEFT_SIDE_MARKED = BorderFactory.getDefaultBorderFactory().createMatteBorder(1, 1, 1, 0, COLOR_GREY);
    public static final Border BORDER_RIGHT_SIDE = BorderFactory.getDefaultBorderFactory().createMatteBorder(1, 0, 1, 1, COLOR_SIDE_BORDER);
    public static final Border BORDER_RIGHT_SIDE_MARKED = BorderFactory.getDefaultBorderFactory().createMatteBorder(1, 0, 1, 1, COLOR_GREY);

    // --------------
    // -   Colors   -
    // --------------

    public static final Color BORDER_COLOR_DEFAULT = COLOR_LIGHT_GREY;
    public static final Color BORDER_COLOR_TOOLBAR_SEPARATOR = COLOR_GREY;

    /**
     * The header container uses BACKGROUND_RECENT_SELECTED rather than BACKGROUND_SELECTED when a
     * selected entry is also the recent selection.
     */
    public static final Color BACKGROUND_DEFAULT = Color.WHITE;
    public static final Color BACKGROUND_SELECTED = COLOR_LIGHT_GREY;
    public static final Color BACKGROUND_RECENT_SELECTED = COLOR_GREY;
}
