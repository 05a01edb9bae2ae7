/*
 * Defines the dashboard node for a combo box bound to a field whose values come from a script
 * table. Static tab registration shows the input-field tab only for such fields. doValidate
 * rejects other value sources and tables that have a hierarchy-level column. createItemChooser
 * turns the field's script table into an observable list and wraps it in a
 * ScriptTableChooserModel, which supplies each item's visual and display name.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.control.property.R_ObservableScriptTableBasedList;
import com.calnolio.common.ide.nodes.valuesource.ScriptTableValueSourceConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.InputFieldViewNodeConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.List;
import java.util.Map;

import ln.base_binding.notnull.SimpleNotNull;
import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Unknown;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.chooser.itemchooser.ItemChooser;
import ln.ui_visual.control.chooser.itemchooser.SimpleItemChooserModel;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;

public class ComboBoxVisualNode extends AbstractDataFieldVisualNode<Data> {

    public ComboBoxVisualNode(final IDEContext context, final NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
    }

    public ComboBoxVisualNode(final ImportHandler handler, final Map<String, Data> properties) {
        super(handler, properties);
    }

    /**
     * Runs the superclass registration first, then registers the layout, input-field and
     * description tabs for the combo box node ID. The input-field tab predicate accepts only an
     * IDEFieldNode whose value source configuration reports ScriptTable, so other nodes never get
     * that tab.
     */
    public static void initEditControllerProperties() {
        AbstractDataFieldVisualNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_COMBO_BOX_VISUAL_NODE,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO,
                InputFieldViewNodeConfigurationTab.createTabMetaInfo(node -> node instanceof IDEFieldNode
                        && ((IDEFieldNode) node).getValueSourceConfiguration().getValueSource() == ValueSourceType.ScriptTable),
                IDEDescriptionTab.TAB_META_INFO
        );

    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Shares the inherited layout row builders instead of defining its own list, unlike the
        // date picker node.
        return LAYOUT_ROW_BUILDER;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_COMBO_BOX_VISUAL_NODE;
    }


    @NotNull
    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_ITEM_CHOOSER;
    }

    //works with every type, that should be checked before
    @Override
    protected boolean changedFieldIsAllowed(final IDEFieldNode newFieldNode, final NodeResolver nodeResolver) {
        return true;
    }

    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(final DashboardContext context, final NodeResolver nodeResolver, final DefaultCreationContext creationContext) {
        createItemChooser(nodeResolver, context);
        getDataProperty(context);

        throw new UnsupportedOperationException("no VisualNode for ComboBox");
    }

    /**
     * Adds at most one error of its own on top of the superclass checks. It returns quietly when
     * no field or no table is resolved, returns after reporting a wrong value source, and stops at
     * the first hierarchy-level column.
     */
    @Override
    protected void doValidate(final ValidationResult result, final IDEExternalAccessManager externalAccessManager) {
        super.doValidate(result, externalAccessManager);

        NodeResolver nodeResolver = externalAccessManager.getNodeResolver();
        {

            IDEFieldNode fieldNode = getFieldNode(nodeResolver);
            if (fieldNode == null) {
                return;
            }

            // This check reads the selected value source type, while the tab predicate reads the
            // type from the value source configuration.
            if (fieldNode.getSelectedValueSourceType() != ValueSourceType.ScriptTable) {
                result.error(
                        UIText.textDE("Als Werteherkunft wird nur '%1' unterstützt!")
                             .param("%1", Text.safeValueOf(ValueSourceType.ScriptTable.toString()))
                             .build()
                );
                return;
            }

            // The cast follows the ScriptTable check above.
            ScriptTableValueSourceConfiguration scriptTableValueSourceConfiguration = (ScriptTableValueSourceConfiguration)fieldNode.getValueSourceConfiguration();

            IDETableNode tableNode = scriptTableValueSourceConfiguration.getTableReference(externalAccessManager.getNodeResolver());
            if (tableNode == null) {
                return;
            }

            // Example: in a table of three columns where only the third has the HIERARCHY_LEVEL
            // hint, the loop checks all three and adds exactly one error. A second such column
            // would not add another, because the loop returns at the first one.
            for (ColumnConfiguration dataColumn : tableNode.getColumnMetaData().getColumnList()) {
                if (dataColumn.getHint() == DataColumn.SpecialColumnFeature.HIERARCHY_LEVEL) {
                    result.error(
                            UIText.textDE("Die Spaltenbesonderheit '%1' wird nicht unterstützt!")
                                 .param("%1", Text.safeValueOf(DataColumn.SpecialColumnFeature.HIERARCHY_LEVEL.toString()))
                                 .build()
                    );
                    return;
                }
            }
        }
    }

    /**
     * Builds a chooser keyed by this node's dashboard data key. Its items are the rows of the
     * referenced script table, read through the dashboard's data provider and the configuration's
     * table reference key.
     */
    @NotNull
    private ItemChooser<Data> createItemChooser(final NodeResolver nodeResolver, final DashboardContext dashboardContext) {
        IDEFieldNode fieldNode = getFieldNode(nodeResolver);
        assert fieldNode != null;
        ScriptTableValueSourceConfiguration valueSourceConfiguration = (ScriptTableValueSourceConfiguration)fieldNode.getValueSourceConfiguration();

        R_ObservableScriptTableBasedList<Data> itemList = new R_ObservableScriptTableBasedList<>(dashboardContext.getDataProvider(), valueSourceConfiguration.getTableReferenceKey());

        // Unknown.NIL is passed as the model's no-item element.
        ScriptTableChooserModel chooseItemGroupModel = new ScriptTableChooserModel(itemList, Unknown.NIL);

        return new ItemChooser<>(getDashboardDataKeyAsIdentifier(),chooseItemGroupModel);
    }

    // Item chooser model whose items come from a script table
    @SuppressWarnings("ClassExplicitlyAnnotation")
    private static class ScriptTableChooserModel extends SimpleItemChooserModel<Data> {

        @NotNull
        @Override
        public R_ObservableScriptTableBasedList<Data> getItemList() {
            // The cast relies on the constructor handing an R_ObservableScriptTableBasedList to
            // the superclass, which gives activate and deactivate typed access to the list.
            return (R_ObservableScriptTableBasedList<Data>) super.getItemList();
        }

    ScriptTableChooserModel(R_ObservableScriptTableBasedList<Data> itemList, Data noItemElement) {
        // Each item's visual comes from the list's getVisual. Its label is the list's text for
        // that item, converted to a UIName and wrapped in a non-null holder.
        super(itemList, noItemElement, itemList::getVisual, i -> new SimpleNotNull<>(UIName.TYPE.<UIName>convert(itemList.getText(i) )));
    }

        /**
         * Forwards activation to the table-backed item list; deactivate below forwards the
         * matching call.
         */
        public void activate() {
            getItemList().activate();
        }

        public void deactivate() {
            getItemList().deactivate();
        }
    }

}
