/*
 * Configuration tab of a variable provider node, listing the field nodes it provides in a list
 * editor. A shared, locked builder creates the list model, which is bound to the
 * "fieldProviderFieldNodeList" key and given an extra column showing each referenced field's data
 * type. An insert-node action row is added before the labelled list. The tab forwards activate and
 * deactivate to the list model, after the superclass.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.pipeline.variable.VariableProviderNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.rowbuilder.InsertNodeActionRowBuilder;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.AbstractDataTypeColumn;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Configuration tab of a field provider node listing the provided fields.
 */
public class FieldProviderNodeConfigurationTab extends DefaultRowBuilderTab {

    /** {@link IDEDetailPanelTab.TabMetaInfo} for {@link FieldProviderNodeConfigurationTab} */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = FieldProviderNodeConfigurationTab::new;

    /**
     * Built once and locked, then shared by all tabs; each tab calls build on it to get its own
     * model.
     */
    private static final NodeListEditorModel.Builder<
            VariableProviderNode,
            IDEFieldNode,
            NodeReferenceComplexProperty<IDEFieldNode>> MASTER_BUILDER = NodeListEditorModel
                    .<VariableProviderNode, IDEFieldNode, NodeReferenceComplexProperty<IDEFieldNode>>builder()
                    .masterColumnTitle((Data) UIText.DE("Feld"))
                    .nodeClassType(NodeClassType.FIELD)
                    .nodeClass(IDEFieldNode.class)
                    .lock();

    /**
     * Kept as a field so that activate and deactivate can reach the model after construction.
     */
    private final NodeListEditorModel<
            VariableProviderNode,
            IDEFieldNode,
            NodeReferenceComplexProperty<IDEFieldNode>> fieldListModel;

    /**
     * Constructor.
     * 
     * @param ideContext
     *            The {@link IDEContext}
     * @param dpSectionModel
     *            The {@link IDEDPSectionModel}
     */
    public FieldProviderNodeConfigurationTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel, (Data) UIText.DE("Konfiguration"), Collections.emptyList());

        // List which references the fields which are provided
        fieldListModel = MASTER_BUILDER.build(ideContext, dpSectionModel, "fieldProviderFieldNodeList");
        // The data type column is added after the model is built, so it appears after the master
        // "Feld" column.
        fieldListModel.addColumn(new FieldDataTypeColumn(ideContext));

        ListEditor fieldListEditor = new ListEditor(fieldListModel);
        // The insert action row receives the list editor, so the action can work on that editor;
        // it is added before the list row.
        add(new InsertNodeActionRowBuilder(fieldListEditor));
        addRowWithLabel(LNLabel.createCaption((Data) UIText.DE("Felder:")), fieldListEditor);
    }

    @Override
    public void activate() {
        super.activate();
        // The model is activated after the superclass, so the tab's rows are active before the
        // list model starts.
        fieldListModel.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        fieldListModel.deactivate();
    }

    private static class FieldDataTypeColumn extends AbstractDataTypeColumn<NodeReferenceComplexProperty<IDEFieldNode>> {

        public FieldDataTypeColumn(IDEContext ideContext) {
            super(ideContext);
        }

        @Override
        public Object getValue(NodeReferenceComplexProperty<IDEFieldNode> referenceComplexProperty, int rowIndex) {
            IDEFieldNode referencedNode = referenceComplexProperty
                    .getNode(ideContext.getExternalAccessManager().getNodeResolver());
            if (referencedNode == null) {
                return null;
            }

            return referencedNode.getDataTypeBuilder();
        }

        @Override
        public LNTableCellType getCellType(NodeReferenceComplexProperty<IDEFieldNode> referenceComplexProperty) {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }
    }
}
