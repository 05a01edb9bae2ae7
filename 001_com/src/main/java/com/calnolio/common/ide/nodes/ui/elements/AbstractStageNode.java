/*
 * An abstract IDE node for a stage that accepts only scene nodes as children, offers no
 * look-and-feel choices and no property rows, and supplies a StageBuilder when the dashboard is
 * built. Both constructors hand the superclass a factory for StageNodeLayoutConfiguration: one
 * creates a new node from a configuration container, the other restores a node from an imported
 * property map.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.StageNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.rows.RowBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.StageBuilder;
import calnolio.api.dashboard.configuration.StageConfiguration;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractStageNode
        extends AbstractLayoutableIDENode<StageNodeLayoutConfiguration, SwingContainerConfiguration.ContainerLookAndFeelType, AbstractLayoutableIDENode>
        implements IDENodeListener {
    /**
     * Every stage instance shares this one set, which holds only IDESceneNode, and
     * getSupportedNodeClasses returns it as is.
     */
    private static NodeClassSet sceneNodeClasses = NodeClassSet.of(IDESceneNode.class);

    protected AbstractStageNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container, StageNodeLayoutConfiguration::new);
    }



    protected AbstractStageNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
        super(importHandler, propertyMap, StageNodeLayoutConfiguration::new);
    }

    @Override
    public @NotNull List<SwingContainerConfiguration.ContainerLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
        // The result is an empty list whatever the resolver, so a stage has no selectable
        // look-and-feel type.
        return Collections.emptyList();
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList() {
        // A stage adds no rows of its own to the property sections.
        return Collections.emptyList();
    }

    @Override
    public @NotNull DashboardBuilder<StageConfiguration> getDashboardBuilder() {
        // Each call creates a new StageBuilder, so callers do not share builder state.
        return new StageBuilder();
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return sceneNodeClasses;
    }

    @Override
    protected void nodePasted(IDEContext context, PasteContext pasteContext) {
        super.nodePasted(context, pasteContext);
    }

}
