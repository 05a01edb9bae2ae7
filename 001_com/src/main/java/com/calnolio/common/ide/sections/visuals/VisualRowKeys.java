/*
 * Holds shared row-builder instances that the visual sections use to add editability, visibility
 * and box-growth rows.
 */
package com.calnolio.common.ide.sections.visuals;

import com.calnolio.common.ide.sections.rows.RowBuilder;

import ln.base_data.i18n.UIText;

/**
 * VisibilityConfigurationRowBuilder keeps no fields and creates all widgets inside create, so one
 * shared instance serves every row. The two grow builders differ only in their caption and unit
 * texts.
 */
public final class VisualRowKeys {

    /** Editability. */
    public static final RowBuilder COMPONENT_EDITABILITY = new DisabledConfigurationRowBuilder();

    /** Visibility. */
    public static final RowBuilder COMPONENT_VISIBILITY = new VisibilityConfigurationRowBuilder();

    /** Horizontal growth within a box. */
    public static final RowBuilder H_BOX_H_GROW = new BoxGrowRowBuilder(UIText.DE("Horizontale Ausdehnung:"),
            UIText.DE("Spalte"));

    /** Vertical growth within a box. */
    public static final RowBuilder V_BOX_V_GROW = new BoxGrowRowBuilder(UIText.DE("Vertikale Ausdehnung:"),
            UIText.DE("Zeile"));

}
