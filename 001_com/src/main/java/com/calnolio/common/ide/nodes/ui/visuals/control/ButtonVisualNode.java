/*
 * Defines the IDE node for a dashboard button, an action node whose state and persistence come
 * from AbstractActionVisualNode. Its editor rows depend on where it sits: inside a menu node the
 * caption row is left out, and elsewhere the full list is used. To build the dashboard,
 * doCreateVisual resolves the configured text through DashboardUtil. It then puts that text and an
 * event handler, made by the selected action type from the current action configuration, into a
 * Button wrapped in an ActivatableVisual.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.elements.IDEMenuNode;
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
import ln.ui_visual.control.Button;

import calnolio.api.dashboard.DashboardUtil;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class ButtonVisualNode extends AbstractActionVisualNode<DefaultLayoutConfiguration> {
    /**
     * Rows used when the button sits below an IDEMenuNode; the same as defaultRowBuilders except
     * that there is no RowKey.CAPTION row.
     */
    private static final List<RowBuilder> menuRowBuilders = Arrays.asList(
        RowKey.TOOLTIP,
        new TextRowBuilder("keyActionTextType", "keyActionIndividualText", "keyActiontextReference", Arrays.asList(TextType.ELEMENT_NAME, TextType.INDIVIDUAL, TextType.REFERENCE)),
        VisualRowKeys.COMPONENT_VISIBILITY, VisualRowKeys.COMPONENT_EDITABILITY,
        createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_BUTTON),
        new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"), NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
    );

    /**
     * Rows for buttons that are not inside a menu; the only difference from menuRowBuilders is the
     * leading caption row.
     */
    private static final List<RowBuilder> defaultRowBuilders = Arrays.asList(
        RowKey.CAPTION,
        RowKey.TOOLTIP,
        new TextRowBuilder("keyActionTextType", "keyActionIndividualText", "keyActiontextReference", Arrays.asList(TextType.ELEMENT_NAME, TextType.INDIVIDUAL, TextType.REFERENCE)),
        VisualRowKeys.COMPONENT_VISIBILITY, VisualRowKeys.COMPONENT_EDITABILITY,
        createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_BUTTON),
        new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"), NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
    );

    public ButtonVisualNode(
        @NotNull IDEContext context,
        @NotNull NewNodeConfigurationContainer configurationContainer
    ) {
        // DefaultLayoutConfiguration::new acts as the creator of a fresh layout configuration for
        // a new node.
        super(context, configurationContainer, DefaultLayoutConfiguration::new);
    }

    public ButtonVisualNode(
        @NotNull ImportHandler context,
        @NotNull Map<String, Data> propertyMap
    ) {
        // The cast fixes the target type of the constructor reference to
        // LayoutConfigurationImporter, which selects the import super constructor and the matching
        // DefaultLayoutConfiguration constructor.
        super(context, propertyMap, (AbstractLayoutableVisualNode.LayoutConfigurationImporter<DefaultLayoutConfiguration>) DefaultLayoutConfiguration::new);
    }

    /**
     * Parent registrations run first; then four tabs are registered under the button's meta-info
     * id: action configuration, row builders, placeholder configuration and description.
     */
    public static void initEditControllerProperties() {
        AbstractActionVisualNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_BUTTON_VISUAL_NODE,
            IDEActionConfigurationTab.TAB_META_INFO,
            DefaultRowBuilderTab.TAB_META_INFO,
            PlaceholderConfigurationTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_BUTTON_VISUAL_NODE;
    }

    @Override @NotNull
    public List<RowBuilder> getRowBuilderList() {
        // The ancestor check runs on every call, so moving the button into or out of a menu
        // switches the rows; both lists are static and shared by all buttons.
        if (this.hasAncestorOfClass(IDEMenuNode.class)) return menuRowBuilders;

        return defaultRowBuilders;
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_BUTTON;
    }

    @NotNull @Override
    protected ActivatableVisual doCreateVisual(DashboardContext dashboardContext, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        // The action type is read when the visual is created, and the handler it makes receives
        // the node configuration object that is current at that moment.
        return new ActivatableVisual(new Button(getDashboardDataKeyAsIdentifier(),
                DashboardUtil.getText(dashboardContext, this.getTextConfiguration(), dashboardContext.getDataProvider(), this),
                getActionType().createActionEventHandler(dashboardContext, getNodeConfiguration())));
    }
}
