/*
 * Holds the layout settings of a legend node. By default it uses the standard look and feel, shows
 * the element name as text, aligns to the top and fills horizontally. On top of the base settings
 * it adds getDiagramRowConfiguration, which returns the row axis configuration of the diagram node
 * that belongs to the legend.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.elements.IDELegendNode;

import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.DiagramConfiguration;
import calnolio.api.dashboard.configuration.LegendConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class LegendNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<
        LegendConfiguration.LegendLookAndFeelType, IDELegendNode> implements LegendConfiguration {
    public LegendNodeLayoutConfiguration(@NotNull IDELegendNode owner) {
        super(owner, LegendLookAndFeelType.STANDARD, TextType.ELEMENT_NAME, VerticalAlignment.TOP, HorizontalAlignment.FILL);
    }

    public LegendNodeLayoutConfiguration(@NotNull IDELegendNode owner, ImportHandler handler, Map<String, Data> properties) {
        super(owner, handler, properties, LegendLookAndFeelType.class);
    }

    /**
     * Finds the owner's diagram node with the resolver taken from the dashboard context, so the
     * result depends on the context passed in and is looked up anew on each call.
     */
    public DiagramConfiguration.AxisConfiguration getDiagramRowConfiguration(DashboardContext context) {
        NodeResolver nr = getNodeResolver(context);
        return getOwner().getDiagramNode(nr).getRowConfiguration();
    }
}
