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
import ln.base_data.time.period.Time;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.TimeChooser;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * VisualNode representation for a <code>TimeChooser</code> control that allows to display and edit {@link Time} fields.
 * <p>
 * It offers an editing panel that allows to view {@link #PROPERTY_ELEMENT_STYLE_SHEET} property.
 */
public class TimeChooserVisualNode extends AbstractDataFieldVisualNode<Time> {

    /**
     * The list of {@link RowBuilder}s to be used by this {@link VisualNode}.
     */
    private static final List<RowBuilder> TIME_CHOOSER_ROW_BUILDERS = Arrays.asList(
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
    public TimeChooserVisualNode(@NotNull final IDEContext applicationContext, @Nullable final NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(applicationContext, newNodeConfigurationContainer);
    }

    /**
     * Reconstructor for deserialization
     */
    public TimeChooserVisualNode(@NotNull final ImportHandler importHandler, @NotNull final Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
    }

    /**
     * Registers the edit tabs for this node type, after the base class registration. The
     * configuration tab only offers Time fields.
     */
    public static void initEditControllerProperties() {
        AbstractDataFieldVisualNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_TIME_CHOOSER_VISUAL_NODE,

                DefaultRowBuilderTab.TAB_META_INFO,
                InputFieldViewNodeConfigurationTab.createTabMetaInfo(Time.TYPE),
                IDEDescriptionTab.TAB_META_INFO);
    }

    /**
     * returns the NodeMetaInfo identifier by which this node can be identified
     *
     * @return the class {@link NodeID}
     */
    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_TIME_CHOOSER_VISUAL_NODE;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Returns the shared static list: tooltip, visibility, editability, and an optional
        // element style sheet reference.
        return TIME_CHOOSER_ROW_BUILDERS;
    }

    @Override
    @NotNull
    public Identifier getElementTypeIdentifier() {
        // Selects the style element type used for time choosers.
        return StyleIdentifiers.ELEMENT_TYPE_TIME_CHOOSER;
    }

    /**
     * @see AbstractDataFieldVisualNode#changedFieldIsAllowed(IDEFieldNode, NodeResolver)
     */
    @Override
    protected boolean changedFieldIsAllowed(@NotNull final IDEFieldNode changedDataField, @NotNull final NodeResolver nodeResolver) {
        // Only fields whose base data type equals Time.TYPE are accepted, the same type passed to
        // the configuration tab. Any other type returns false.
        return EqualsAndHashCodeUtil.equals(changedDataField.getDataTypeBuilder().getBaseDataType(), Time.TYPE);
    }

    /**
     * @see AbstractDataFieldVisualNode#doCreateVisual(DashboardContext, NodeResolver, DefaultCreationContext)
     */
    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(@NotNull final DashboardContext dashboardContext, @NotNull final NodeResolver nodeResolver,
                                               @NotNull final DefaultCreationContext creationContext) {
        // The dashboard data key serves as the identifier of the control.
        final TimeChooser visual = new TimeChooser(getDashboardDataKeyAsIdentifier());
        // The time property of the chooser is synchronized with the dashboard property on
        // activation and released on deactivation. The dashboard property is looked up again on
        // every activation.
        return new ActivatableVisual(visual,
                _visual -> ((TimeChooser) _visual).propTime().synchronizeWith(getDataProperty(dashboardContext)),
                _visual -> ((TimeChooser) _visual).propTime().unsynchronize());
    }

}
