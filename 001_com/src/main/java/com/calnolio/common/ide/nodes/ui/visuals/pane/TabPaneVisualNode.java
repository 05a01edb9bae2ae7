/*
 * IDE node for a tab pane container whose visual holds one entry per semantic child node. Its rows
 * combine shared row keys for title, caption, visibility and editability with a tag row and an
 * optional style sheet reference. initEditControllerProperties registers the children
 * configuration tab, the layout tab and the description tab. doCreateVisual builds a TabPane and
 * adds a visual built recursively from each child.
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
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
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
import ln.ui_visual.pane.TabPane;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class TabPaneVisualNode extends AbstractPaneVisualNode<DefaultLayoutConfiguration> implements ContainerVisualNode {

    /**
     * One list is shared by all instances and returned unchanged from getRowBuilderList; row keys
     * and concrete builders are mixed in it and passed through VisualNodeUtil.
     */
    private static final List<RowBuilder> rowBuilders = VisualNodeUtil.getUnmodifiableList(
        RowKey.TITLE,
        RowKey.CAPTION,
        VisualRowKeys.COMPONENT_VISIBILITY,
        VisualRowKeys.COMPONENT_EDITABILITY,
        createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_TAB_PANE),
        new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"),
                NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
    );

    public TabPaneVisualNode(@NotNull IDEContext ideContext, @NotNull NewNodeConfigurationContainer configurationContainer) {
        super(ideContext, configurationContainer, DefaultLayoutConfiguration::new);
    }

    //needed for import
    public TabPaneVisualNode(@NotNull ImportHandler importHandler, @NotNull Map<String, Data> properties) {
        super(importHandler, properties, DefaultLayoutConfiguration::new);
    }

    @SuppressWarnings("unchecked")
    public static void initEditControllerProperties() {
        // The pane superclass registers its operations first, and then this node's tabs are
        // attached to its meta info id.
        AbstractPaneVisualNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TAB_PANE_VISUAL_NODE,
                PaneChildrenConfigurationTab.TAB_META_INFO,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_TAB_PANE_VISUAL_NODE;
    }

    @Override
    @NotNull
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_TAB_PANE;
    }

    @Override
    @NotNull
    protected ActivatableVisual doCreateVisual(DashboardContext context, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        final TabPane pane = new TabPane(getDashboardDataKeyAsIdentifier());
        // Children are visited in the order getSemanticChildren returns them. Each child is built
        // with DefaultCreationContext.DEFAULT rather than this pane's own creation context and is
        // added to the pane in that order.
        getSemanticChildren(nodeResolver).forEach(child -> pane.add(child.createVisual(context, nodeResolver, DefaultCreationContext.DEFAULT)));
        return new ActivatableVisual(pane);
    }

}
