/*
 * Defines the dashboard node that shows a date chooser bound to a Date-typed field. It registers
 * its editor tabs and offers a fixed set of row builders for tooltip, visibility, editability and
 * an optional element style sheet. It accepts only fields whose base type is Date. It creates a
 * DateChooser whose date property is synchronized with the field's data while the visual is
 * active.
 */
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
import ln.base_data.time.point.Date;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.chooser.DateChooser;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class DatePickerVisualNode extends AbstractDataFieldVisualNode<Date> {

    /**
     * One shared, fixed-size list serves all instances. The last entry lets the user optionally
     * reference an element style sheet node, stored under PROPERTY_ELEMENT_STYLE_SHEET.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            // data fields might or might not have a tooltip
            RowKey.TOOLTIP,
            // component visibility expression.
            VisualRowKeys.COMPONENT_VISIBILITY,
            // editability
            VisualRowKeys.COMPONENT_EDITABILITY,
            // {@link ElementStyleSheet}
            new NodeReferenceRowBuilder(
                    new NodeReferenceRowBuilder.Builder(
                            UIText.DE("ElementStyleSheet:"),
                            NodeClassType.ELEMENT_STYLE_SHEET,
                            PROPERTY_ELEMENT_STYLE_SHEET,
                            NodeReferencePanel.NodeReferencePanelMode.OPTIONAL
                    )
            )
    );


    /**
     * Creates a new {@link DatePickerVisualNode} with the given arguments.
     *
     * @param context                     Context delegating all relevant requests.
     * @param newNodeConfigurationContainer Container with parent node and location specification for identifying the new node.
     */
    public DatePickerVisualNode(final IDEContext context, final NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
    }

    /**
     * Restores a {@link DatePickerVisualNode} from its saved properties.
     *
     * @param handler    Handler, which delegates all necessary and we expected requests.
     * @param properties The properties of this class from a previous instance of this.
     */
    public DatePickerVisualNode(final ImportHandler handler, final Map<String, Data> properties) {
        super(handler, properties);
    }


    /**
     * Adapts the edit controller properties for this class and all super classes.
     */
    @SuppressWarnings("unchecked")
    public static void initEditControllerProperties() {

        AbstractDataFieldVisualNode.initEditControllerProperties();


        // Registers the default row builder tab, where the combo box and directory nodes register
        // the layout tab. The input-field tab is built from Date.TYPE so that it matches
        // changedFieldIsAllowed.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_DATE_PICKER_VISUAL_NODE,

                DefaultRowBuilderTab.TAB_META_INFO,

                InputFieldViewNodeConfigurationTab.createTabMetaInfo(Date.TYPE),

                IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_DATE_PICKER_VISUAL_NODE;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Returns the static list, so every date picker node shows the same four rows.
        return rowBuilders;
    }

    @NotNull
    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_DATE_PICKER;
    }

    @Override
    protected boolean changedFieldIsAllowed(final IDEFieldNode newFieldNode, final NodeResolver nodeResolver) {
        // Accepts a replacement field only when its base data type equals Date.TYPE. For example,
        // a Date field passes and a field of any other base type returns false.
        return EqualsAndHashCodeUtil.equals(newFieldNode.getDataTypeBuilder().getBaseDataType(), Date.TYPE);
    }


    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(final DashboardContext context, final NodeResolver nodeResolver,
                                               final DefaultCreationContext creationContext) {
        // The chooser is identified by this node's dashboard data key.
        DateChooser dateChooser = new DateChooser(getDashboardDataKeyAsIdentifier());

        // getDataProperty is called inside the activation callback, so each activation binds to
        // the property the context returns at that moment. Deactivation drops the binding, so the
        // chooser stops following the field's data.
        return new ActivatableVisual(
                dateChooser,
                visual -> ((DateChooser) visual).propData().synchronizeWith(getDataProperty(context)),
                visual -> ((DateChooser) visual).propData().unsynchronize()
        );
    }

}
