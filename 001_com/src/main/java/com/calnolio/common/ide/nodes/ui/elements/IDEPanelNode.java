/*
 * Models a dashboard panel element in the IDE. It can hold layoutable nodes and is built as a
 * container in the dashboard. It fixes the container rows and offers a subset of the container
 * look-and-feel types. As a ReferringNode, it states which PasteReferenceAction access types it
 * accepts. The static init method registers the shared operations plus the general layout and
 * description tabs.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.ContainerNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.ContainerBuilder;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;

import org.jetbrains.annotations.NotNull;

public class IDEPanelNode
        extends AbstractLayoutableIDENode<ContainerNodeLayoutConfiguration, SwingContainerConfiguration.ContainerLookAndFeelType, AbstractLayoutableIDENode>
        implements ReferringNode {

    /**
     * Read-only list shared by all panels. The container-specific rows CONTAINER_LAYOUT,
     * NODE_TO_FILL and SCROLL_BAR come first, then the rows the other elements also use.
     */
    private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(Arrays.asList(RowKey.CONTAINER_LAYOUT,
                                                                                                   RowKey.NODE_TO_FILL,
                                                                                                   RowKey.SCROLL_BAR,
                                                                                                   RowKey.ALIGNMENT,
                                                                                                   RowKey.SIZE,
                                                                                                   RowKey.TITLE,
                                                                                                   RowKey.CONTENT_TOGGLE,
                                                                                                   RowKey.CAPTION,
                                                                                                   RowKey.COMPONENT_VISIBILITY,
                                                                                                   RowKey.COMPONENT_USABILITY));

    /**
     * Both constructors pass the container layout configuration factory to the superclass. The
     * panel adds no fields, so import reads properties only in the superclass.
     */
    public IDEPanelNode(final IDEContext context,
                        final NewNodeConfigurationContainer nodeConfiguration) {
        super(context, nodeConfiguration, ContainerNodeLayoutConfiguration::new);
    }

    public IDEPanelNode(final ImportHandler importHandler, final Map<String, Data> properties) {
        super(importHandler, properties, ContainerNodeLayoutConfiguration::new);
    }

    public static void initEditControllerProperties() {
        AbstractLayoutableIDENode.initEditControllerProperties();
        IDENodeEditController
                .registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_PANEL_NODE,
                                      IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                                      IDEDescriptionTab.TAB_META_INFO);
    }


    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_PANEL_NODE;
    }

    @Override
    public @NotNull NodeClassType getNodeClassType() {
        return NodeClassType.UI;
    }

    @Override
    public @NotNull List<SwingContainerConfiguration.ContainerLookAndFeelType> getAvailableLookAndFeelTypes(final NodeResolver nodeResolver) {
        // Only these three container look-and-feel types are offered, so any other constant of the
        // enum cannot be chosen for a panel. A new list is returned on every call.
        return Arrays.asList(SwingContainerConfiguration.ContainerLookAndFeelType.BORDER_AND_GRADIENT_BACKGROUND,
                             SwingContainerConfiguration.ContainerLookAndFeelType.GRAY_BACKGROUND,
                             SwingContainerConfiguration.ContainerLookAndFeelType.EMPTY);
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public @NotNull DashboardBuilder<SwingContainerConfiguration> getDashboardBuilder() {
        // A raw cast lets ContainerBuilder be returned as a DashboardBuilder of
        // SwingContainerConfiguration.
        return (DashboardBuilder) new ContainerBuilder();
    }


    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds AbstractLayoutableIDENode to the superclass set, built anew on each call, the same
        // way the menu node does.
        return NodeClassSet.of(super.getSupportedNodeClasses(), AbstractLayoutableIDENode.class);
    }

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility() {
        // Four access types are accepted. A fresh EnumSet is created on each call, so a caller
        // that changes the returned set does not affect later calls.
        return EnumSet.of(PasteReferenceAction.NodeAccessType.FIELD_VIEW,
                          PasteReferenceAction.NodeAccessType.TABLE_VIEW,
                          PasteReferenceAction.NodeAccessType.VARIABLE_VIEW,
                          PasteReferenceAction.NodeAccessType.EXECUTE_TASK_AS_ACTION);
    }
}
