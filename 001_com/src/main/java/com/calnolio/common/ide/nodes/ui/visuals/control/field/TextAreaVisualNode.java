package com.calnolio.common.ide.nodes.ui.visuals.control.field;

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
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;
import com.calnolio.common.ide.sections.visuals.tabs.InputFieldViewNodeConfigurationTab;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.TextBlock;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.TextArea;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * VisualNode representation for a <code>TextArea</code> control that allows to display and edit {@link TextBlock} fields.
 * <p>
 * It offers an editing panel that allows to view {@link #PROPERTY_ELEMENT_STYLE_SHEET} property.
 */
public class TextAreaVisualNode extends AbstractDataFieldVisualNode<TextBlock> {

    /**
     * The list of {@link RowBuilder}s to be used by this {@link VisualNode}.
     */
    private static final List<RowBuilder> TEXT_AREA_ROW_BUILDERS = Arrays.asList(
            RowKey.TOOLTIP,
            VisualRowKeys.COMPONENT_VISIBILITY,
            VisualRowKeys.COMPONENT_EDITABILITY,
            new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(
                    UIText.DE("ElementStyleSheet:"),
                    NodeClassType.ELEMENT_STYLE_SHEET,
                    PROPERTY_ELEMENT_STYLE_SHEET,
                    NodeReferencePanel.NodeReferencePanelMode.OPTIONAL)));

    /**
     * Creates an empty <i>VisualNode</i> belonging to the given <code>Dashboard</code> referenced in the given
     * application context.
     *
     * @param applicationContext       The {@link IDEContext} where this node exists.
     * @param newNodeConfigurationContainer Information container which can be used to pass additional creation instructions to the node. May be
     *                                 <code>null</code> for default creation.
     */
    public TextAreaVisualNode(@NotNull final IDEContext applicationContext, @Nullable final NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(applicationContext, newNodeConfigurationContainer);
    }

    /**
     * Reconstructor for deserialization
     */
    public TextAreaVisualNode(@NotNull final ImportHandler importHandler, @NotNull final Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
    }

    /**
     * Registers the edit tabs for this node type. The base class registration runs first, then the
     * tabs are bound to this node's meta info ID. The configuration tab only offers TextBlock
     * fields.
     */
    public static void initEditControllerProperties() {
        AbstractDataFieldVisualNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_TEXT_AREA_VISUAL_NODE,

                DefaultRowBuilderTab.TAB_META_INFO,
                InputFieldViewNodeConfigurationTab.createTabMetaInfo(TextBlock.TYPE),
                IDEDescriptionTab.TAB_META_INFO);
    }

    /**
     * returns the NodeMetaInfo identifier by which this node can be identified
     *
     * @return the class {@link NodeID}
     */
    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_TEXT_AREA_VISUAL_NODE;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Returns the shared static list built once for all instances. It holds the tooltip,
        // visibility and editability rows, plus an optional reference to an element style sheet.
        return TEXT_AREA_ROW_BUILDERS;
    }

    @Override
    @NotNull
    public Identifier getElementTypeIdentifier() {
        // Selects the style sheet element type that styling rules for text areas match.
        return StyleIdentifiers.ELEMENT_TYPE_TEXT_AREA;
    }

    /**
     * @see AbstractDataFieldVisualNode#changedFieldIsAllowed(IDEFieldNode, NodeResolver)
     */
    @Override
    protected boolean changedFieldIsAllowed(@NotNull final IDEFieldNode changedDataField, @NotNull final NodeResolver nodeResolver) {
        // Only fields whose base data type equals TextBlock.TYPE are accepted, matching the
        // TextBlock type of this node and the type passed to the configuration tab. Any other type
        // returns false.
        return EqualsAndHashCodeUtil.equals(changedDataField.getDataTypeBuilder().getBaseDataType(), TextBlock.TYPE);
    }

    /**
     * @see AbstractDataFieldVisualNode#doCreateVisual(DashboardContext, NodeResolver, DefaultCreationContext)
     */
    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(@NotNull final DashboardContext dashboardContext, @NotNull final NodeResolver nodeResolver,
                                               @NotNull final DefaultCreationContext creationContext) {
        // The dashboard data key is used as the identifier of the control, so each TextArea is
        // named after the field it shows.
        final TextArea visual = new TextArea(getDashboardDataKeyAsIdentifier());
        // The binding is not set up here. The first function links the data property of the
        // control to the dashboard property on activation, and the second releases it on
        // deactivation. The dashboard property is looked up inside the activation function each
        // time it runs.
        return new ActivatableVisual(visual,
                _visual -> ((TextArea) _visual).propData().synchronizeWith(getDataProperty(dashboardContext)),
                _visual -> ((TextArea) _visual).propData().unsynchronize());
    }

}
