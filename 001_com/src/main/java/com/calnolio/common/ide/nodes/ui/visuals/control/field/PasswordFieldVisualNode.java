/*
 * Provides the dashboard visual for Password fields: a PasswordField control bound to the field's
 * dashboard data. It follows the input field node, but accepts only base type Password, registers
 * a Password-only configuration tab and uses the password style identifier.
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
import ln.base_data.text.Password;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.PasswordField;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

/**
 * @see Password
 * @see PasswordField
 */
public class PasswordFieldVisualNode extends AbstractDataFieldVisualNode<Password> {

    public PasswordFieldVisualNode(final IDEContext context, final NewNodeConfigurationContainer configuration){
        super(context, configuration);
    }

    public PasswordFieldVisualNode(ImportHandler importer, Map<String, Data> properties) {
        super(importer, properties);
    }

    /** Initializes the {@link com.calnolio.common.ide.nodes.IDENodeEditController}. */
    public static void initEditControllerProperties() {
        // Base properties are registered first. The tab list for the password node ID matches the
        // other field visuals except for the data type.
        AbstractDataFieldVisualNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_PASSWORD_VISUAL_NODE,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO
                ,InputFieldViewNodeConfigurationTab.createTabMetaInfo(Password.TYPE)
                , IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_PASSWORD_VISUAL_NODE;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Shares the inherited layout rows with the input field node and adds no rows.
        return LAYOUT_ROW_BUILDER;
    }

    @NotNull
    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_PASSWORD_FIELD;
    }


    @Override
    protected boolean changedFieldIsAllowed(IDEFieldNode fieldNode, NodeResolver nodeResolver) {
        // Any base type other than Password.TYPE is rejected, including the text types that the
        // input field node accepts.
        return EqualsAndHashCodeUtil.equals(fieldNode.getDataTypeBuilder().getBaseDataType(), Password.TYPE);
    }

    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(final DashboardContext context, final NodeResolver nodeResolver, final DefaultCreationContext creationContext) {
        // Only the identifier from the dashboard data key is passed; no data type is given, since
        // the bound property is typed Password.
        final PasswordField inputField = new PasswordField(getDashboardDataKeyAsIdentifier());
        final NotNullProperty<Password> dashboardData = getDataProperty(context);
        // The first callback synchronizes the control's value with the dashboard property and the
        // second undoes it.
        return new ActivatableVisual(inputField,
                visual -> ((PasswordField)visual).propValue().synchronizeWith(dashboardData),
                visual -> ((PasswordField)visual).propValue().unsynchronize());
    }

}
