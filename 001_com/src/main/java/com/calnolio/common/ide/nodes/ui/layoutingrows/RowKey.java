/*
 * Holds shared RowBuilder instances as constants, so node editors can refer to each row kind by
 * name. Each builder is created once when this class initializes and is reused for every panel.
 * The builders shown here keep only final configuration, and all per-panel widgets and listeners
 * are created inside create.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.sections.rows.RowBuilder;

import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.configuration.TextType;

public final class RowKey {
    private RowKey() {
        // Throwing also blocks creation by reflection, so the class stays a pure holder of
        // constants.
        throw new AssertionError();
    }

    /**
     * Passes every layout type in declaration order, so the arrangement row offers all of them.
     */
    public static final RowBuilder CONTAINER_LAYOUT = new ContainerLayoutRowBuilder(SwingContainerConfiguration.ContainerLayoutType.values());
    public static final RowBuilder NODE_TO_FILL = new FillableRowBuilder();
    public static final RowBuilder SCROLL_BAR = new ScrollBarRowBuilder();
    public static final RowBuilder ALIGNMENT = new AlignmentRowBuilder();
    public static final RowBuilder SIZE = new SizeRowBuilder();
    public static final RowBuilder LINE_THICKNESS = new LineWidthRowBuilder();
    public static final RowBuilder TITLE = TitleRowBuilder.createLayoutTitleRowBuilder();
    /**
     * Watches "keyTitleType", the same type key TITLE's builder uses, so the toggle row rechecks
     * whenever the title type changes.
     */
    public static final RowBuilder CONTENT_TOGGLE = new ContentToggleRowBuilder("keyTitleType", new TextType.LayoutTextTypeDefaultHandler());
    public static final RowBuilder CAPTION = new CaptionRowBuilder();
    public static final RowBuilder TOOLTIP = new TooltipRowBuilder();
    public static final RowBuilder BOOL_BUTTON_TEXT = new BoolButtonTextRowBuilder();
    public static final RowBuilder COMPONENT_VISIBILITY = new ComponentVisibilityRowBuilder();
    public static final RowBuilder COMPONENT_USABILITY = new ComponentUsabilityRowBuilder();
    public static final RowBuilder MENU_ENTRIES = new MenuEntryRowBuilder();
}
