/*
 * Defines the IDE node for a dashboard hyperlink, which shares action state, persistence and
 * validation with AbstractActionVisualNode. It differs from the button node in the Hyperlink
 * control it builds, the element type identifier used for style tags, and the meta-info id its
 * tabs are registered under. It also keeps one row list wherever it is placed.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.layoutingrows.TextRowBuilder;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractLayoutableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.ui.IDEActionConfigurationTab;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.Hyperlink;

import calnolio.api.dashboard.DashboardUtil;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class HyperlinkVisualNode extends AbstractActionVisualNode<DefaultLayoutConfiguration> {

    /**
     * Static row list shared by all hyperlink nodes; it includes the caption row, and unlike the
     * button node there is no separate list for menus.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
        RowKey.CAPTION,
        RowKey.TOOLTIP,
        new TextRowBuilder("keyActionTextType", "keyActionIndividualText", "keyActiontextReference", Arrays.asList(TextType.ELEMENT_NAME, TextType.INDIVIDUAL, TextType.REFERENCE)),
        VisualRowKeys.COMPONENT_VISIBILITY, VisualRowKeys.COMPONENT_EDITABILITY,
        createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_HYPERLINK),
        new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"), NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
    );

    public HyperlinkVisualNode(
        @NotNull IDEContext context,
        @NotNull NewNodeConfigurationContainer configurationContainer
    ) {
        // DefaultLayoutConfiguration::new creates the layout configuration for a new node.
        super(context, configurationContainer, DefaultLayoutConfiguration::new);
    }

    public HyperlinkVisualNode(
        @NotNull ImportHandler context,
        @NotNull Map<String, Data> propertyMap
    ) {
        // The cast makes the constructor reference a LayoutConfigurationImporter, so the import
        // super constructor is chosen.
        super(context, propertyMap, (AbstractLayoutableVisualNode.LayoutConfigurationImporter<DefaultLayoutConfiguration>) DefaultLayoutConfiguration::new);
    }

    /**
     * Runs the shared action-node registrations first, then registers the action, row-builder,
     * placeholder and description tabs under the hyperlink's meta-info id.
     */
    public static void initEditControllerProperties() {
        AbstractActionVisualNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_HYPERLINK_VISUAL_NODE,
            IDEActionConfigurationTab.TAB_META_INFO,
            DefaultRowBuilderTab.TAB_META_INFO,
            PlaceholderConfigurationTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_HYPERLINK_VISUAL_NODE;
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_HYPERLINK;
    }

    @Override @NotNull
    public List<RowBuilder> getRowBuilderList() {
        // Returns the same static list regardless of where the node sits in the tree.
        return rowBuilders;
    }

    @NotNull @Override
    protected ActivatableVisual doCreateVisual(DashboardContext dashboardContext, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        // The text comes from the node's TextConfiguration and the dashboard's data provider; the
        // click handler comes from the current action type and its configuration.
        return new ActivatableVisual(new Hyperlink(getDashboardDataKeyAsIdentifier(), DashboardUtil.getText(dashboardContext, this.getTextConfiguration(), dashboardContext.getDataProvider(), this), getActionType().createActionEventHandler(dashboardContext, getNodeConfiguration())));
    }
}
