/*
 * Lays out a static image element on a dashboard. Every ImageLookAndFeelType is always available,
 * whatever the resolver holds. The row list is fixed, and the dashboard output comes from a new
 * ImageBuilder. initEditControllerProperties registers the parent's edit properties and then this
 * node type's tabs.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.ImageNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDEImageConfigurationTab;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.ImageBuilder;
import calnolio.api.dashboard.configuration.ImageConfiguration;

import org.jetbrains.annotations.NotNull;

public class IDEImageNode extends AbstractLayoutableIDENode<ImageNodeLayoutConfiguration, ImageConfiguration.ImageLookAndFeelType, IDEImageNode> {


    /**
     * One list shared by all image nodes. Arrays.asList makes it fixed-size, and it has no
     * usability or button text rows.
     */
    private static final List<RowBuilder> defaultRowBuilders = Arrays.asList(RowKey.ALIGNMENT, RowKey.SIZE, RowKey.CAPTION, RowKey.TOOLTIP, RowKey.COMPONENT_VISIBILITY);

    public IDEImageNode(IDEContext context, NewNodeConfigurationContainer newNodeTypeConfiguration) {
        super(context, newNodeTypeConfiguration, ImageNodeLayoutConfiguration::new);
    }

    public IDEImageNode(ImportHandler importHandler, Map<String, Data> importProperties) {
        super(importHandler, importProperties, ImageNodeLayoutConfiguration::new);
    }

    @NotNull
    @Override
    public List<ImageConfiguration.ImageLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
        // Builds a new list of all enum values on each call; the resolver is not consulted.
        return Arrays.asList(ImageConfiguration.ImageLookAndFeelType.values());
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return defaultRowBuilders;
    }

    @Override
    @NotNull
    public DashboardBuilder<ImageConfiguration> getDashboardBuilder() {
        return new ImageBuilder();
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_IMAGE_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.UI;
    }

    /**
     * The parent registration must come first; after it, the general, image and description tabs
     * are registered for NODE_ID_IDE_IMAGE_NODE.
     */
    public static void initEditControllerProperties() {
        AbstractLayoutableIDENode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_IDE_IMAGE_NODE,
                IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                IDEImageConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

    }
}
