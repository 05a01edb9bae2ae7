/*
 * Provides the general-purpose input field visual for numeric and text-like data. One list of
 * supported data types drives both the configuration tab registered in
 * initEditControllerProperties and the check in changedFieldIsAllowed, so adding a type to the
 * list enables it in both places. The visual is an InputField built with the bound field's data
 * type and tied to the field's dashboard data.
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

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.num.Decimal0;
import ln.base_data.num.Decimal1;
import ln.base_data.num.Decimal10;
import ln.base_data.num.Decimal2;
import ln.base_data.num.Decimal3;
import ln.base_data.num.Decimal4;
import ln.base_data.num.Decimal5;
import ln.base_data.num.Decimal6;
import ln.base_data.num.Decimal7;
import ln.base_data.num.Decimal8;
import ln.base_data.num.Decimal9;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.text.EMailAddress;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.InputField;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

/**
 * Typed on Data instead of one concrete type because the bound field may have any of the supported
 * types.
 */
public class InputFieldVisualNode extends AbstractDataFieldVisualNode<Data> {

    /**
     * Twenty-three accepted base types: four integer widths, two floating-point widths, the eleven
     * decimal types Decimal0 to Decimal10, and six text-like types. The list is searched with
     * contains, so a field typed Int32 is accepted while one typed Password is not.
     */
    private static final List<DataType> supportedDataTypes = Arrays.asList(
            Int64.TYPE, Int32.TYPE, Int16.TYPE, Int8.TYPE,
            Float64.TYPE, Float32.TYPE,
            Decimal0.TYPE, Decimal1.TYPE,Decimal2.TYPE, Decimal3.TYPE, Decimal4.TYPE, Decimal5.TYPE,
            Decimal6.TYPE, Decimal7.TYPE, Decimal8.TYPE, Decimal9.TYPE, Decimal10.TYPE,
            VarChar.TYPE, Text.TYPE, Name.TYPE, Identifier.TYPE, EMailAddress.TYPE, URIPath.TYPE
    );

    public InputFieldVisualNode(final IDEContext context, final NewNodeConfigurationContainer configuration) {
        super(context, configuration);
    }

    public InputFieldVisualNode(final ImportHandler importer, final Map<String, Data> properties) {
        super(importer, properties);
    }

    /** Initializes the {@link com.calnolio.common.ide.nodes.IDENodeEditController}. */
    public static void initEditControllerProperties() {
        AbstractDataFieldVisualNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_INPUT_VISUAL_NODE,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO
                ,InputFieldViewNodeConfigurationTab.createTabMetaInfo(supportedDataTypes.toArray(new DataType[supportedDataTypes.size()]))
                , IDEDescriptionTab.TAB_META_INFO
        );
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Uses the inherited layout rows unchanged, with no extra rows.
        return LAYOUT_ROW_BUILDER;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_INPUT_VISUAL_NODE;
    }

    @NotNull
    @Override
    public Identifier getElementTypeIdentifier() {
        // This node uses the input field element type identifier, so input fields are styled under
        // that identifier.
        return StyleIdentifiers.ELEMENT_TYPE_INPUT_FIELD;
    }


    @Override
    protected boolean changedFieldIsAllowed(IDEFieldNode fieldNode, NodeResolver nodeResolver) {
        // The check uses the builder's base data type, so a field is accepted when that base type
        // is one of the list entries.
        return supportedDataTypes.contains(fieldNode.getDataTypeBuilder().getBaseDataType());
    }

    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(final DashboardContext context, final NodeResolver nodeResolver, final DefaultCreationContext creationContext) {
        // The control receives the field's data type as resolved through nodeResolver, which lets
        // this one node class serve every supported type. Its identifier comes from the dashboard
        // data key.
        final InputField inputField = new InputField(getDashboardDataKeyAsIdentifier(), getFieldDataType(nodeResolver));
        final NotNullProperty<Data> dashboardData = getDataProperty(context);
        // The first callback keeps the control's value synchronized with the dashboard data and
        // the second releases it.
        return new ActivatableVisual(inputField,
                visual -> ((InputField)visual).propValue().synchronizeWith(dashboardData),
                visual -> ((InputField)visual).propValue().unsynchronize());
    }
}
