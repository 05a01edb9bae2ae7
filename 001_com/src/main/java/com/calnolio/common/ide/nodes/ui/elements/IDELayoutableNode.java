/*
 * Contract for dashboard nodes that carry a layout configuration T, whose look-and-feel enum L is
 * offered through the node's option lists.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.DefaultIDENodeLayoutConfiguration;

import java.util.List;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.LookAndFeelType;

import org.jetbrains.annotations.NotNull;

public interface IDELayoutableNode<T extends DefaultIDENodeLayoutConfiguration<L, N>, L extends Enum<L> & LookAndFeelType, N extends AbstractLayoutableIDENode> extends IDENode, DashboardElement<T>, RowBuilderConfigIDENode, IDECaptionOwnerNode {

    /**
     * Property names used in events fired when the offered look-and-feel or usability options
     * change, as IDEFieldViewNode does.
     */
    String AVAILABLE_LOOK_AND_FEEL_TYPES = "keyAvailableLookAndFeelTypes";
    String AVAILABLE_USABILITY_TYPES = "keyAvailableUsabilityTypes";

    /**
     * Takes a resolver because the options may depend on referenced nodes.
     */
    @NotNull
    List<L> getAvailableLookAndFeelTypes(NodeResolver nodeResolver);

    @Override
    boolean isValid();

}
