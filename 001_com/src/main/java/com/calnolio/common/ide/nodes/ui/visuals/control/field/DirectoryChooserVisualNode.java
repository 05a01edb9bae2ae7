/*
 * Defines the dashboard node that shows a directory chooser for a field holding a DirectoryURI. It
 * registers the layout, input-field and description tabs and uses the inherited layout rows. It
 * accepts only fields whose base data type is DirectoryURI. It creates a DirectoryChooser whose
 * path property follows the field's data property while the visual is active.
 */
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
import ln.base_data.text.Identifier;
import ln.base_data.uri.DirectoryURI;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.DirectoryChooser;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class DirectoryChooserVisualNode extends AbstractDataFieldVisualNode<DirectoryURI> {

    /**
     * Creates a new {@link DirectoryChooserVisualNode} with the given arguments.
     *
     * @param context                     Context delegating all relevant requests.
     * @param newNodeConfigurationContainer Container with parent node and location specification for identifying the new node.
     */
    public DirectoryChooserVisualNode(final IDEContext context, final NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
    }

    public DirectoryChooserVisualNode(final ImportHandler handler, final Map<String, Data> properties) {
        super(handler, properties);
    }

    public static void initEditControllerProperties() {
        AbstractDataFieldVisualNode.initEditControllerProperties();

        // The input-field tab is built with DirectoryURI.TYPE, matching changedFieldIsAllowed.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_DIRECTORY_URI_VISUAL_NODE,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO,
                InputFieldViewNodeConfigurationTab.createTabMetaInfo(DirectoryURI.TYPE),
                IDEDescriptionTab.TAB_META_INFO
        );

    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_DIRECTORY_URI_VISUAL_NODE;
    }


    @Override
    public Identifier getElementTypeIdentifier() {
        // Styling uses the file chooser element type.
        return StyleIdentifiers.ELEMENT_TYPE_FILE_CHOOSER;
    }


    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return LAYOUT_ROW_BUILDER;
    }

    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(final DashboardContext context, final NodeResolver nodeResolver, final DefaultCreationContext creationContext) {

        // The identifier is derived from a newly created dashboard data key through
        // DashboardDataKey.toIdentifier, rather than from getDashboardDataKeyAsIdentifier as in
        // the date picker.
        DirectoryChooser fileChooser = new DirectoryChooser(DashboardDataKey.toIdentifier(createDashboardDataKey()));

        // The property is fetched once at creation and captured by the activation callback, so
        // every activation binds the path to this same property.
        NotNullProperty<DirectoryURI> dataProperty = getDataProperty(context);

        // Activation synchronizes the chooser's path with the field data, and deactivation ends
        // that synchronization.
        return new ActivatableVisual(
                fileChooser,
                visual -> ((DirectoryChooser)visual).propPath().synchronizeWith(dataProperty),
                visual -> ((DirectoryChooser)visual).propPath().unsynchronize()
        );
    }

    @Override
    protected boolean changedFieldIsAllowed(final IDEFieldNode newFieldNode, final NodeResolver nodeResolver) {
        // Example: a field whose base type is DirectoryURI.TYPE may replace the bound field, while
        // any other base type returns false.
        return EqualsAndHashCodeUtil.equals(newFieldNode.getDataTypeBuilder().getBaseDataType(), DirectoryURI.TYPE);
    }
}
