package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.InputFieldViewNodeConfigurationTab;

import java.util.List;
import java.util.Map;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.name.UITextEditor;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * VisualNode representation for a <code>UITextEditor</code> field that allows to display and edit {@link UIText} fields
 * via a data field.
 */
public class UITextFieldVisualNode extends AbstractDataFieldVisualNode<UIText> {

    /**
     * Creates an empty <i>VisualNode</i> belonging to the given <code>Dashboard</code> referenced in the given
     * application context.
     *
     * @param applicationContext       The {@link IDEContext} where this node exists.
     * @param newNodeConfigurationContainer Information container which can be used to pass additional creation instructions to the node. May be
     *                                 <code>null</code> for default creation.
     */
    public UITextFieldVisualNode(@NotNull final IDEContext applicationContext, @Nullable final NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(applicationContext, newNodeConfigurationContainer);
    }

    /**
     * Reconstructor for deserialization
     */
    public UITextFieldVisualNode(@NotNull final ImportHandler importHandler, @NotNull final Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
    }

    /**
     * Registers the layout, configuration and description tabs for this node type, after the base
     * class registration. The configuration tab only offers UIText fields.
     */
    public static void initEditControllerProperties() {
        AbstractDataFieldVisualNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_UI_TEXT_VISUAL_NODE,

                IDEVisualLayoutConfigurationTab.TAB_META_INFO,
                InputFieldViewNodeConfigurationTab.createTabMetaInfo(UIText.TYPE),
                IDEDescriptionTab.TAB_META_INFO);
    }

    /**
     * returns the NodeMetaInfo identifier by which this node can be identified
     *
     * @return the class {@link NodeID}
     */
    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_UI_TEXT_VISUAL_NODE;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Uses the inherited layout row list, so this node has no tooltip or style sheet rows.
        return LAYOUT_ROW_BUILDER;
    }

    @Override
    @NotNull
    public Identifier getElementTypeIdentifier() {
        // Returns the list editor grid element type rather than a type of its own, so rules for
        // that type style this editor.
        return StyleIdentifiers.ELEMENT_TYPE_LIST_EDITOR_GRID;
    }

    /**
     * @see AbstractDataFieldVisualNode#changedFieldIsAllowed(IDEFieldNode, NodeResolver)
     */
    @Override
    protected boolean changedFieldIsAllowed(@NotNull final IDEFieldNode changedDataField,
                                            @NotNull final NodeResolver nodeResolver) {
        // Only fields whose base data type equals UIText.TYPE are accepted. Any other type returns
        // false.
        return EqualsAndHashCodeUtil.equals(changedDataField.getDataTypeBuilder().getBaseDataType(), UIText.TYPE);
    }

    /**
     * @see AbstractDataFieldVisualNode#doCreateVisual(DashboardContext, NodeResolver, DefaultCreationContext)
     */
    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(@NotNull final DashboardContext dashboardContext,
                                               @NotNull final NodeResolver nodeResolver,
                                               @NotNull final DefaultCreationContext creationContext) {
        final UITextEditor visual = new UITextEditor(getDashboardDataKeyAsIdentifier());
        // The property is resolved once, when the visual is created, and reused on every
        // activation.
        final NotNullProperty<UIText> modelProperty = getDataProperty(dashboardContext);
        // Binds the value of the editor on activation and releases it on deactivation.
        return new ActivatableVisual(visual,
                _visual -> ((UITextEditor) _visual).propValue().synchronizeWith(modelProperty),
                _visual -> ((UITextEditor) _visual).propValue().unsynchronize());
    }

}
