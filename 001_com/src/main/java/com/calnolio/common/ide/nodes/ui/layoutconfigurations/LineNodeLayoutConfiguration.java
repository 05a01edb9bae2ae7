/*
 * Holds the layout settings of a line node: the base settings plus a line width, stored as Int32
 * under LINE_WIDTH in the node's property map. The first constructor starts with a black line of
 * width 1, centred both ways and with no text. The import constructor reads the base settings
 * first and then the width from the map.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.elements.IDELineNode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.Int32;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.LineConfiguration;
import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

public class LineNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<
        LineConfiguration.LineLookAndFeelType, IDELineNode> implements LineConfiguration {

    public static final String LINE_WIDTH = "keyLineWidth";

    private Int32 lineWidth = Int32.valueOf(1);

    public LineNodeLayoutConfiguration(@NotNull IDELineNode owner) {
        super(owner, LineLookAndFeelType.BLACK, TextType.NO_TEXT, VerticalAlignment.CENTER, HorizontalAlignment.CENTER);
    }

    public LineNodeLayoutConfiguration(@NotNull IDELineNode owner, ImportHandler handler, @NotNull Map<String, Data> properties) {
        super(owner, handler, properties, LineLookAndFeelType.class);
        // Replaces the default width with the stored value and has no fallback, so a map without
        // the key leaves the width null.
        this.lineWidth = (Int32) properties.get(LINE_WIDTH);
    }

    @Override
    public final void fillPropertyMap(@NotNull Map<String, Data> properties) {
        super.fillPropertyMap(properties);
        properties.put(LINE_WIDTH, lineWidth);
    }


    public Int32 getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(Int32 lineWidth) {
        this.lineWidth = lineWidth;
    }
}
