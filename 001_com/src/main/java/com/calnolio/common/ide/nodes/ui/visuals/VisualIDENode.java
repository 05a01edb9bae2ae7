package com.calnolio.common.ide.nodes.ui.visuals;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.text.Identifier;
import ln.ui_visual.Visual;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

/**
 * Any Node that has Visuals
 * <p>
 */
public interface VisualIDENode<D extends DashboardElementConfiguration, C extends CreationContext> extends IDENode, DashboardElement<D> {
    /**
     * Every node class type treated as visual, including theater, stage and stage bar.
     */
    List<NodeClassType> ALL_VISUAL_TYPES = Arrays.asList(
            NodeClassType.VISUAL, NodeClassType.TREE_VISUAL,
            NodeClassType.THEATER_VISUAL, NodeClassType.STAGE_VISUAL, NodeClassType.STAGE_BAR_VISUAL
    );
    /**
     * Types that may act as plain content, excluding theaters, stages and stage bars.
     */
    List<NodeClassType> CONTENT_VISUAL_TYPES = Arrays.asList(
            NodeClassType.VISUAL, NodeClassType.TREE_VISUAL
    );
    /**
     * Like the content types, but also allowing a stage bar inside a theater.
     */
    List<NodeClassType> THEATER_CONTENT_VISUAL_TYPES = Arrays.asList(
            NodeClassType.VISUAL, NodeClassType.TREE_VISUAL, NodeClassType.STAGE_BAR_VISUAL
    );

    /**
     * Single-entry list, so callers can use the same list-based checks as for the visual groups.
     */
    List<NodeClassType> MENU_BUTTON_CLASS_TYPE = Collections.singletonList(NodeClassType.MENU);

    /**
     * The Unique Identifier for the ElementType
     *
     * @return The Type.
     */
    Identifier getElementTypeIdentifier();

    /**
     * Create the main Visual for this IDENode.
     *
     * @param context       The Context.
     * @param resolver      The Resolver.
     * @param creationContext The Creation context
     * @return The Visual.
     */
    @NotNull
    Visual createVisual(DashboardContext context, NodeResolver resolver, C creationContext);

    /**
     * Narrows the layout configuration to D, so callers get the element-specific type without
     * casting.
     */
    @NotNull
    @Override
    D getLayoutConfiguration();

}
