/*
 * Defines an IDE pane node whose semantic children are stacked in a VerticalPane visual. New and
 * imported nodes both get a BoxLayoutConfiguration, and when the visual is built that
 * configuration decides which children are added as growing. The static registration adds this
 * node ID's tabs after the parent pane setup, and one fixed row-builder list serves every
 * instance.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractLayoutableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.container.BoxLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.util.VisualNodeUtil;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.PaneChildrenConfigurationTab;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.pane.VerticalPane;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class VerticalPaneVisualNode extends AbstractPaneVisualNode<BoxLayoutConfiguration> {
    /**
     * Built once and shared by all instances. It combines row keys, a tag row for the
     * vertical-pane element type and an optional element-stylesheet reference row; it has no
     * sub-stylesheet row.
     */
    private static final List<RowBuilder> rowBuilders = VisualNodeUtil.getUnmodifiableList(
            VisualRowKeys.V_BOX_V_GROW,
            RowKey.TITLE,
            RowKey.CAPTION,
            VisualRowKeys.COMPONENT_VISIBILITY,
            VisualRowKeys.COMPONENT_EDITABILITY,
            createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_VERTICAL_PANE),
            new NodeReferenceRowBuilder(
                    new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"),
                            NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
    );

    public VerticalPaneVisualNode(@NotNull IDEContext context,
                                  @NotNull NewNodeConfigurationContainer newNodeConfigurationContainer) {
        // The BoxLayoutConfiguration constructor reference serves as the layout configuration
        // factory for a fresh node.
        super(context, newNodeConfigurationContainer, BoxLayoutConfiguration::new);
    }

    public VerticalPaneVisualNode(@NotNull ImportHandler importHandler,
                                  @NotNull Map<String, Data> properties) {
        // The cast fixes the functional interface the constructor reference targets, which selects
        // the importer form that builds the configuration from the imported properties.
        super(importHandler, properties,
                (AbstractLayoutableVisualNode.LayoutConfigurationImporter<BoxLayoutConfiguration>) BoxLayoutConfiguration::new);
    }

    /**
     * The parent pane registration runs first, then the children, layout and description tabs are
     * registered for this node ID.
     */
    public static void initEditControllerProperties() {
        AbstractPaneVisualNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_V_BOX_VISUAL_NODE,
                PaneChildrenConfigurationTab.TAB_META_INFO,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_V_BOX_VISUAL_NODE;
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_VERTICAL_PANE;
    }

    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(DashboardContext dashboardContext,
                                               NodeResolver nodeResolver,
                                               DefaultCreationContext context) {

        // The pane's identifier is this node's dashboard data key.
        final VerticalPane pane = new VerticalPane(getDashboardDataKeyAsIdentifier());
        // Children are added in semantic order, each created with DefaultCreationContext.DEFAULT.
        // A child's growth flag is true when the layout configuration's growing components contain
        // it. getGrowingComponents is called again for every child, so three children mean three
        // calls.
        getSemanticChildren(nodeResolver).forEach((node) -> pane.add(node.createVisual(dashboardContext, nodeResolver, DefaultCreationContext.DEFAULT), getLayoutConfiguration().getGrowingComponents(nodeResolver).contains(node)));
        return new ActivatableVisual(pane);
    }

    /**
     * Empty. This node has nothing of its own to release when killed.
     */
    @Override
    protected void doKill(IDEContext context) {

    }
}
