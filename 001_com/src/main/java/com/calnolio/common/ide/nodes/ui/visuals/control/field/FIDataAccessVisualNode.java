/*
 * Defines the dashboard node for a URI path field whose values come from the FI data model, shown
 * with the tree-selection style. isFiDataModelUriField is the single test both for showing the
 * input-field tab and for accepting a changed field, so the two follow the same rule. The visual
 * is not built here. doCreateVisual hands the context, data provider, field key and FI value
 * source configuration to the FI data model access obtained from ExternalAccessManager.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.InputFieldViewNodeConfigurationTab;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.base_data.uri.URIPath;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

import org.jetbrains.annotations.NotNull;

public class FIDataAccessVisualNode extends AbstractDataFieldVisualNode<URIPath> {

    public FIDataAccessVisualNode(final IDEContext context, final NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
    }

    public FIDataAccessVisualNode(final ImportHandler handler, final Map<String, Data> properties) {
        super(handler, properties);
    }

    public static void initEditControllerProperties() {
        AbstractDataFieldVisualNode.initEditControllerProperties();

        // Passes isFiDataModelUriField as the tab predicate, so the input-field tab appears only
        // for nodes that changedFieldIsAllowed would also accept.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_FI_DATA_ACCESS_VISUAL_NODE,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO,
                InputFieldViewNodeConfigurationTab.createTabMetaInfo(FIDataAccessVisualNode::isFiDataModelUriField),
                IDEDescriptionTab.TAB_META_INFO
        );

    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return LAYOUT_ROW_BUILDER;
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_TREE_SELECTION;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_FI_DATA_ACCESS_VISUAL_NODE;
    }


    @Override
    protected boolean changedFieldIsAllowed(final IDEFieldNode newFieldNode, final NodeResolver nodeResolver) {
        return isFiDataModelUriField(newFieldNode);
    }

    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(final DashboardContext context, final NodeResolver nodeResolver, final DefaultCreationContext creationContext) {

        // The field node is resolved through the given resolver. Its own dashboard data key, not
        // this node's key, is passed on below.
        IDEFieldNode fieldNode = getFieldNode(nodeResolver);

        // The access is requested for the URI identifier field data type, matching this node's
        // URIPath value type. The cast expects an FI value source configuration, the kind of field
        // that isFiDataModelUriField selects by requiring FI_DataModel.
        Visual visual = ExternalAccessManager.getInstance()
                                             .getFIDataModelAccess(IdentifierFieldDataType.URI)
                                             .createVisualForInputFieldElement(
                                                     context,
                                                     context.getDataProvider(),
                                                     fieldNode.createDashboardDataKey(),
                                                     (FIValueSourceConfiguration)fieldNode.getValueSourceConfiguration()
                                             );

        // The visual is wrapped without activation or deactivation callbacks, unlike in the date
        // and directory nodes, so this node binds and unbinds nothing when the visual is
        // activated.
        return new ActivatableVisual(visual);
    }

    /**
     * Returns true only for an IDEFieldNode whose base data type equals URIPath.TYPE and whose
     * selected value source type is FI_DataModel. For example, a URIPath field with a ScriptTable
     * source yields false, as does any node that is not a field.
     */
    private static boolean isFiDataModelUriField(IDENode node) {
        if (node instanceof IDEFieldNode) {
            IDEFieldNode fieldNode = (IDEFieldNode)node;
            return EqualsAndHashCodeUtil.equals(fieldNode.getDataTypeBuilder().getBaseDataType(), URIPath.TYPE) &&
                    fieldNode.getSelectedValueSourceType() == ValueSourceType.FI_DataModel;
        }
        else {
            return false;
        }
    }
}
