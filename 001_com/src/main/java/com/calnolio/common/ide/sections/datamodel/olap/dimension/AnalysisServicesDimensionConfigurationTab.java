package com.calnolio.common.ide.sections.datamodel.olap.dimension;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AnalysisServicesDimensionNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AttributeHierarchyNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AttributeNode;
import com.calnolio.common.ide.nodes.util.ComplexPropertyUtil;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.beans.PropertyChangeListener;
import java.util.Collections;

import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

import static ln.base_data.i18n.UIText.DE;

/**
 * The tab showing the dimension configuration.
 */
public class AnalysisServicesDimensionConfigurationTab extends AbstractIDEDetailPanelTab {

    /**
     * The meta info describing this tab.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = AnalysisServicesDimensionConfigurationTab::new;

    /**
     * The model builder for the hierarchy list.
     */
    public static final NodeListEditorModel.Builder<AnalysisServicesDimensionNode, AttributeHierarchyNode, NodeReferenceComplexProperty<AttributeHierarchyNode>> MODEL_BUILDER = NodeListEditorModel.<AnalysisServicesDimensionNode, AttributeHierarchyNode, NodeReferenceComplexProperty<AttributeHierarchyNode>>builder()
            .masterColumnTitle(DE("Hierarchie")).nodeClassType(NodeClassType.ATTRIBUTE_HIERARCHY)
            .nodeClass(AttributeHierarchyNode.class).distinctNodes().lock();

    /**
     * Field to adjust if the unknown member is visible.
     */
    private final PanelDataField unknownMemberVisibleField;

    /**
     * Field to adjust the name of the unknown member.
     */
    private final PanelDataField unknownMemberNameField;

    /**
     * Field to adjust if a name of the all member is set.
     */
    private final PanelDataField allMemberSetFlagField;

    /**
     * Field to adjust the name of the all member.
     */
    private final PanelDataField allMemberNameField;

    /**
     * List editor to adjust the attributes.
     */
    private final ListEditor attributeListEditor;

    /**
     * List editor to adjust the attribute hierarchies.
     */
    private final ListEditor hierarchyListEditor;

    /**
     * Listener to listen if the unknown member name field is used.
     */
    private PropertyChangeListener unknownMemberListener;

    /**
     * Listener to listen if the all member name field is used.
     */
    private PropertyChangeListener allMemberListener;

    /**
     * Creates a new instance of this class.
     *
     * @param ideContext The IDEContext to use.
     * @param model      The section model to base on.
     */
    public AnalysisServicesDimensionConfigurationTab(IDEContext ideContext, IDEDPSectionModel model) {
        super(ideContext, model, DE("Konfiguration"));

        // create attribute list
        attributeListEditor = new ListEditor(new NodeListEditorModel<AnalysisServicesDimensionNode, AttributeNode, NodeReferenceComplexProperty<AttributeNode>>(ideContext, model, "ASDimensionNodeAttributeList",
                DE("Attribute"), new NodeListEditorModel.DefaultCreator(), Collections.singletonList(NodeClassType.ATTRIBUTE),
                NodeClassSet.of(AttributeNode.class), true, false) {

            @Override
            public LNCellFormat getCellFormat(int row, int column) {
                // The format is cloned before the editor is cleared, so the shared format from the
                // superclass keeps its editor for the other rows.
                LNCellFormat cellFormat = super.getCellFormat(row, column).cloneFormat();
                cellFormat.setCellEditor(null);

                // When the row points to the node held under "ASDimensionNodeKeyAttribute", the
                // cell loses its editor and can't be edited; every other case falls back to the
                // unmodified superclass format.
                return ComplexPropertyUtil.pointsToNode(Collections.singletonList(getList().get(row)), getDPSectionModel().getValue("ASDimensionNodeKeyAttribute"))
                        ? cellFormat : super.getCellFormat(row, column);
            }

            @Override
            public boolean isRowRemovable(int row) {
                // A row is removable only if the row does not point to the key attribute node, so
                // the key attribute can't be dropped through this editor.
                return !ComplexPropertyUtil.pointsToNode(Collections.singletonList(getList().get(row)), getDPSectionModel().getValue("ASDimensionNodeKeyAttribute"))
                        && super.isRowRemovable(row);
            }
        });

        // create hierarchy list
        hierarchyListEditor = MODEL_BUILDER.buildAsListEditor(ideContext, model, "ASDimensionNodeAttributeHierarchies");

        // create field for unknown member visible
        unknownMemberVisibleField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(unknownMemberVisibleField, DE("Unknown Member ist sichtbar"));
        unknownMemberVisibleField.setModelAndKey(model, "ASDimensionNodeUnknownMemberVisible");

        // create field for all member flag
        allMemberSetFlagField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(allMemberSetFlagField, DE("All-Element festlegen"));
        allMemberSetFlagField.setModelAndKey(model, "ASDimensionNodeSetAllMemberName");

        // create field for unknown member name
        unknownMemberNameField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Text.TYPE));
        unknownMemberNameField.setModelAndKey(model, "ASDimensionNodeUnknownMemberName");

        // create field for all member name
        allMemberNameField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Text.TYPE));
        allMemberNameField.setModelAndKey(model, "ASDimensionNodeAllMemberName");

        // create property change listener for unknown member name field
        unknownMemberListener = event -> {
            // The new value is cast to Bool without a null check, so the two flag properties must
            // always fire a Bool value.
            boolean val = ((Bool) event.getNewValue()).booleanValue();
            unknownMemberNameField.setVisible(val);
        };

        // create property change listener for all member name field
        allMemberListener = event -> {
            boolean val = ((Bool) event.getNewValue()).booleanValue();
            allMemberNameField.setVisible(val);
        };

        // build layout
        buildLayout();
    }

    @Override
    public void activate() {
        // Registering also runs each listener once, so the name fields match the stored flags as
        // soon as the tab is shown.
        getDPSectionModel().registerAndExecutePropertyChangeListener("ASDimensionNodeUnknownMemberVisible", unknownMemberListener);
        getDPSectionModel().registerAndExecutePropertyChangeListener("ASDimensionNodeSetAllMemberName", allMemberListener);
    }

    @Override
    public void deactivate() {
        // Removes the same listener instances registered in activate, so activate and deactivate
        // must stay paired or the listeners pile up on the model.
        getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(unknownMemberListener);
        getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(allMemberListener);
    }

    @SuppressWarnings("unchecked")
    private void buildLayout() {
        addRow(DE("Attribute:"), attributeListEditor, FormAlignment.WEST);
        addRow(DE("Attributhierarchien:"), hierarchyListEditor, FormAlignment.WEST);

        // Both name fields start hidden; activate then shows them if the matching flag is already
        // set.
        unknownMemberNameField.setVisible(false);
        allMemberNameField.setVisible(false);

        InnerFormPanel panel = new InnerFormPanel() {
            @Override
            public void uiScaleContextChanged(UIScaleContext context) {
                super.uiScaleContextChanged(context);
                // Each checkbox takes the minimum height of the text field in its row, so the two
                // columns stay aligned after a scale change.
                unknownMemberVisibleField.setMinimumHeightLike(unknownMemberNameField);
                allMemberSetFlagField.setMinimumHeightLike(allMemberNameField);
            }
        };
        FormLayout panelLayout = FormLayout.createEmbeddedDefault(panel);
        panelLayout.add(0, 0, unknownMemberVisibleField);
        panelLayout.add(1, 0, unknownMemberNameField, FormLayout.HORIZONTAL_FILL);
        panelLayout.add(0, 1, allMemberSetFlagField);
        panelLayout.add(1, 1, allMemberNameField, FormLayout.HORIZONTAL_FILL);
        // Only the name column grows with spare width; the checkbox column keeps its preferred
        // width.
        panelLayout.addColumnToFillIfSpaceAvailable(1);
        panelLayout.setVerticalGapBefore(allMemberSetFlagField, FormGap.MINOR_GAP);

        // add the panel as row, no label on the left side
        addRowWithLabel(null, panel, FormAlignment.WEST);
    }
}
