/*
 * Binds a dashboard data field whose base type is URI or VarChar to a WebView visual. Both
 * constructors pass straight to AbstractDataFieldVisualNode: one builds a fresh node from the IDE
 * context, the other rebuilds it from a property map during import. The static
 * initEditControllerProperties registers this node's edit tabs under the same meta-info ID that
 * getNodeMetaInfoID returns. changedFieldIsAllowed limits which fields may be bound, and
 * doCreateVisual builds the WebView, whose address tracks the field's data property only while the
 * visual is active.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.util.VisualNodeUtil;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.InputFieldViewNodeConfigurationTab;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.WebView;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated
public class WebViewVisualNode extends AbstractDataFieldVisualNode<Data> {

    /**
     * Rows offered in the row-builder editing UI are title, caption, visibility and editability;
     * unlike the text area and time chooser nodes, there is no element style sheet reference row.
     */
    private static final List<RowBuilder> WEB_VIEW_ROW_BUILDERS = VisualNodeUtil.getUnmodifiableList(
            RowKey.TITLE,
            RowKey.CAPTION,
            VisualRowKeys.COMPONENT_VISIBILITY,
            VisualRowKeys.COMPONENT_EDITABILITY
    );

    /**
     * Constructs an empty <i>Visual</i> belonging to the given <code>Dashboard</code>
     *
     * @param applicationContext       The {@link IDEContext} where this node exists.
     * @param newNodeConfigurationContainer Information container which can be used to pass additional creation instructions to the node. May be
     *                                 <code>null</code> for default creation.
     */
    public WebViewVisualNode(@NotNull final IDEContext applicationContext,
                             @Nullable final NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(applicationContext, newNodeConfigurationContainer);
    }

    /**
     * Reconstructor for deserialization
     */
    public WebViewVisualNode(@NotNull final ImportHandler importHandler, @NotNull final Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
    }

    public static void initEditControllerProperties() {
        // Base-class edit properties are registered before this node's own tab set.
        AbstractDataFieldVisualNode.initEditControllerProperties();
        // The configuration tab is built for both URI and VarChar, the same two types that
        // changedFieldIsAllowed accepts, so the two type lists should be kept in step.
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_WEB_VIEW_VISUAL_NODE,

                IDEVisualLayoutConfigurationTab.TAB_META_INFO,
                InputFieldViewNodeConfigurationTab.createTabMetaInfo(URI.TYPE, VarChar.TYPE),
                IDEDescriptionTab.TAB_META_INFO);
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Every instance returns the same static list.
        return WEB_VIEW_ROW_BUILDERS;
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_WEB_VIEW;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        // This ID matches the one used in initEditControllerProperties, which ties this node to
        // its registered tabs.
        return IDENodeMetaInfo.NODE_ID_WEB_VIEW_VISUAL_NODE;
    }

    @Override
    protected boolean changedFieldIsAllowed(@NotNull final IDEFieldNode changedDataField, @NotNull final NodeResolver nodeResolver) {
        // Only the base data type is compared, not the full type built by the field's builder.
        final DataType theDataType = changedDataField.getDataTypeBuilder().getBaseDataType();
        // A field whose base type is URI or VarChar passes; any other type, for example TextBlock,
        // is rejected.
        return EqualsAndHashCodeUtil.equals(theDataType, URI.TYPE) || EqualsAndHashCodeUtil.equals(theDataType, VarChar.TYPE);
    }

    /**
     * @see AbstractDataFieldVisualNode#doCreateVisual(DashboardContext, NodeResolver, DefaultCreationContext)
     */
    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(@NotNull final DashboardContext dashboardContext,
                                               @NotNull final NodeResolver nodeResolver,
                                               @NotNull final DefaultCreationContext creationContext) {

        // The WebView gets no data-key identifier, whereas the other field visuals pass
        // getDashboardDataKeyAsIdentifier() to their controls.
        final WebView visual = new WebView();
        // The address is bound to the data property on activation and released on deactivation.
        return new ActivatableVisual(visual,
                _visual -> ((WebView) _visual).propAddress().synchronizeWith(getDataProperty(dashboardContext)),
                _visual -> ((WebView) _visual).propAddress().unsynchronize());
    }
}
