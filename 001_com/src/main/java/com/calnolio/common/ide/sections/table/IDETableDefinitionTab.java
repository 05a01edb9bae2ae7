/*
 * Builds the form tab that edits where a table node gets its values and how its columns are
 * defined. Every field binds to a key of the section model, so edits go straight into the model
 * and the tab holds no values of its own. Listeners on the value-source type and on the
 * global-format flag rerun updateFieldVisibility, which shows only the fields that fit the chosen
 * source. A listener on the column list shows the hint fields when some column is choosable.
 * activate and deactivate pass the lifecycle on to the two combo fields and the column editor
 * model, and the constructor expects the model's current node to be an IDETableNode.
 */
package com.calnolio.common.ide.sections.table;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.nodes.variables.TableCircleDetectionUtil;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.widgets.listeditormodel.IDETableNodeDataColumnListEditorModel;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.data.TableValueSourceType;
import calnolio.api.dashboard.systemvariable.SystemTableType;

/**
 * Tab to display properties about the content of a table.
 *
 */
public class IDETableDefinitionTab extends AbstractIDEDetailPanelTab {
    /**
     * The constructor is private, so this factory is the only way to create the tab.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDETableDefinitionTab::new;

    private final InnerFormPanel formPanel = new InnerFormPanel();

    private final ListEditor listEditor;

    /**
     * The tooltip label, the hint field and the hint caption are shown or hidden together by
     * updateHintVisibility.
     */
    private final LNLabel tooltipLabel = LNLabel.createCaption((Data) UIText.DE("Tooltip:"));
    private final LNLabel notChoosableHintLabel = LNLabel.createCaption((Data) UIText.DE("Bitte geben Sie einen Hinweistext f\u00fcr nicht w\u00e4hlbare Elemente an!"));
    private final PanelDataField notChoosableHintField;

    /**
     * Both radio buttons bind to "keyUseGlobalColumnFormatForTable": this one selects Bool.FALSE
     * and the next one selects Bool.TRUE (see initRadioButtons).
     */
    private final LNRadioButton individualRadioButton = new LNRadioButton((Data) UIText.DE("Individuell festlegen"));
    private final LNRadioButton tableDefinitionRadioButton = new LNRadioButton((Data) UIText.DE("Tabellendefinition w\u00e4hlen"));

    private final LNLabel tableDefinitionLabel = LNLabel.createCaption((Data) UIText.DE("Tabellendefinition:"));
    /**
     * Visible only when the source is Input and the global-definition flag is true.
     */
    private final NodeReferencePanel tableDefinitionReferencePanel;
    private final ListSelectionField valueSourceField;
    private final LNLabel tableViewLabel = LNLabel.createCaption((Data) UIText.DE("Ansicht auf Tabelle:"));
    /**
     * The table-view panel and the pivot panel below both write "keyBaseTableViewNode" and share
     * one grid cell; the source type decides which is visible.
     */
    private final NodeReferencePanel tableViewReferencePanel;
    private final LNLabel pivotTableLabel = LNLabel.createCaption((Data) UIText.DE("Pivot-Tabelle:"));
    private final NodeReferencePanel pivotTableReferencePanel;
    private final LNLabel systemVariableLabel = LNLabel.createCaption((Data) UIText.DE("Systemvariable:"));
    private final ListSelectionField systemTableField;

    private final IDETableNodeDataColumnListEditorModel columnEditorModel;

    /**
     * Constructor.
     *
     * @param context The {@link IDEContext}.
     * @param model   The {@link IDEDPSectionModel}.
     */
    private IDETableDefinitionTab(IDEContext context, IDEDPSectionModel model) {
        super(context, model, (Data) UIText.DE("Tabellendefinition"));

        // The casts below rely on this; with assertions disabled, another node type fails there
        // with a ClassCastException instead.
        assert model.getCurrentNode() instanceof IDETableNode;

        // The column editor gets a predicate built from the node resolver and this table node, and
        // edits the column list key that updateHintVisibility reads.
        this.columnEditorModel = new IDETableNodeDataColumnListEditorModel(context, model,
                "keyColumnMetaDataAsListForTable",
                TableCircleDetectionUtil.getCircleDetectionPredicateForIDETableNode(
                        context.getExternalAccessManager().getNodeResolver(), (IDETableNode) model.getCurrentNode()));

        this.listEditor = new ListEditor(this.columnEditorModel);

        this.notChoosableHintField = new PanelDataField(context,
                UserDefinedDataType.valueOf((DataType) UIText.TYPE));
        this.notChoosableHintField.setModelAndKey(model, "keyNotChoosableElementsHint");

        // Accepts data-model tables and data-structure nodes, limited to those that
        // TableDefinitionNode.isViewSupported accepts.
        tableDefinitionReferencePanel = NodeReferencePanel.createPanel(context, model,
                "keyGlobalColumnFormatForTable",
                Arrays.asList(NodeClassType.DATA_MODEL_TABLE, NodeClassType.DATA_STRUCTURE_NODE),
                node -> TableDefinitionNode.isViewSupported(node,
                        context.getExternalAccessManager().getNodeResolver()));

        // The view panel accepts table views, pivot tables and tree visuals, while the pivot panel
        // accepts only pivot tables; both filter candidates with the circle-detection predicate
        // for this node.
        tableViewReferencePanel = NodeReferencePanel.createPanel(context, model,
                "keyBaseTableViewNode",
                Arrays.asList(NodeClassType.TABLE_VIEW, NodeClassType.PIVOT_TABLE, NodeClassType.TREE_VISUAL),
                TableCircleDetectionUtil.getCircleDetectionPredicate(
                        context.getExternalAccessManager().getNodeResolver(), (IDETableNode) model.getCurrentNode()));

        pivotTableReferencePanel = NodeReferencePanel.createPanel(context, model,
                "keyBaseTableViewNode", Arrays.asList(NodeClassType.PIVOT_TABLE),
                TableCircleDetectionUtil.getCircleDetectionPredicate(
                        context.getExternalAccessManager().getNodeResolver(), (IDETableNode) model.getCurrentNode()));

        final PanelComboBoxModel valueSourceModel = new PanelComboBoxModel(model,
                "keyTableValueSourceType");
        // The combo offers only the value-source types returned for IDE tables, not every
        // TableValueSourceType.
        valueSourceModel.setItemList(TableValueSourceType.getIDETableValueSourceTypes());
        this.valueSourceField = new ListSelectionField(valueSourceModel);

        final PanelComboBoxModel systemTableModel = new PanelComboBoxModel(model, "keySystemTable");
        systemTableModel.setItemList(SystemTableType.values());
        this.systemTableField = new ListSelectionField(systemTableModel);

        // Radio models are set before the layout is built and before the listeners below can fire.
        initRadioButtons(model);

        createLayout();

        // This listener is only registered, but the next one is registered and executed at once,
        // so updateFieldVisibility still runs during construction with the fields already laid
        // out.
        model.getPropertyChangeFacade().addPropertyChangeListener("keyTableValueSourceType",
                event -> updateFieldVisibility());
        model.registerAndExecutePropertyChangeListener("keyUseGlobalColumnFormatForTable",
                event -> updateFieldVisibility());
        model.registerAndExecutePropertyChangeListener("keyColumnMetaDataAsListForTable",
                event -> updateHintVisibility());
    }

    @Override
    public void activate() {
        this.valueSourceField.activate();
        this.systemTableField.activate();
        this.columnEditorModel.activate();
    }

    @Override
    public void deactivate() {
        this.valueSourceField.deactivate();
        this.systemTableField.deactivate();
        this.columnEditorModel.deactivate();
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean defaultUsable) {
        // The list editor is usable only under the same condition updateFieldVisibility uses
        // (Input source and individual columns), so both paths agree; e.g. for a Selection source
        // it stays unusable even when defaultUsable is true.
        if (usable == listEditor) {
            Bool useGlobalDefinition = (Bool) getDPSectionModel()
                    .getValue("keyUseGlobalColumnFormatForTable");
            TableValueSourceType valueSourceType = (TableValueSourceType) getDPSectionModel()
                    .getValue("keyTableValueSourceType");
            return defaultUsable && useGlobalDefinition.isFalse() && valueSourceType == TableValueSourceType.Input;
        } else {
            return super.shouldSetUsable(usable, defaultUsable);
        }
    }

    private void createLayout() {

        // Grouping makes the two buttons mutually exclusive in the UI, matching their opposite
        // Bool values on one key.
        LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{individualRadioButton, tableDefinitionRadioButton});

        final FormLayout formLayout = FormLayout.createEmbeddedDefault(formPanel);

        // Column 0 holds labels and column 1 holds fields; each row is one setting.
        formLayout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Werteherkunft:")));
        formLayout.add(1, 0, valueSourceField);

        // Both labels and both reference panels occupy the same cells of row 1, and visibility
        // decides which pair shows.
        formLayout.add(0, 1, tableViewLabel);
        formLayout.add(0, 1, pivotTableLabel);
        formLayout.add(1, 1, tableViewReferencePanel);
        formLayout.add(1, 1, pivotTableReferencePanel);

        formLayout.add(0, 2, systemVariableLabel, FormAlignment.WEST);
        formLayout.add(1, 2, systemTableField, FormAlignment.WEST);

        // The list editor spans both columns.
        formLayout.add(0, 3, 2, 1, listEditor, FormAlignment.WEST);

        formLayout.add(0, 4, 2, 1, individualRadioButton, FormAlignment.WEST);
        formLayout.add(0, 5, 2, 1, tableDefinitionRadioButton, FormAlignment.WEST);

        formLayout.add(0, 6, tableDefinitionLabel, FormAlignment.LABEL_WEST);
        formLayout.add(1, 6, tableDefinitionReferencePanel, FormAlignment.WEST);

        formLayout.add(0, 7, tooltipLabel, FormAlignment.LABEL_WEST);
        formLayout.add(1, 7, notChoosableHintField, FormAlignment.WEST);

        // The hint caption sits under the hint field, in column 1 only.
        formLayout.add(1, 8, notChoosableHintLabel, FormAlignment.WEST);

        formLayout.setVerticalGapBefore(tableDefinitionRadioButton, FormGap.MINOR_GAP);
        formLayout.setVerticalGapBefore(notChoosableHintLabel, FormGap.MINOR_GAP);

        // Lets the list editor's row give up height when space is short.
        formLayout.setRowToCrunchIfNecessary(listEditor, 30);

        // The whole inner form is added to the tab as a single row.
        addRow(formPanel, FormAlignment.WEST);
    }

    private void initRadioButtons(IDEDPSectionModel model) {
        PanelRadioButtonModel individualRadioButtonModel = new PanelRadioButtonModel(model,
                "keyUseGlobalColumnFormatForTable", Bool.FALSE);
        individualRadioButton.setModel(individualRadioButtonModel);
        PanelRadioButtonModel tableDefinitionRadioButtonModel = new PanelRadioButtonModel(model,
                "keyUseGlobalColumnFormatForTable", Bool.TRUE);
        tableDefinitionRadioButton.setModel(tableDefinitionRadioButtonModel);

    }

    /**
     * Example: source Input with the global flag TRUE shows both radio buttons and the
     * table-definition label and panel and makes the list editor unusable; source SYSTEM_VARIABLE
     * shows only the system-variable label and field among these.
     */
    private void updateFieldVisibility() {
        final TableValueSourceType valueSourceType = (TableValueSourceType) getDPSectionModel()
                .getValue("keyTableValueSourceType");
        final Bool useGlobalDefinition = (Bool) getDPSectionModel()
                .getValue("keyUseGlobalColumnFormatForTable");

        final boolean isInput = valueSourceType == TableValueSourceType.Input;
        final boolean isSelection = TableValueSourceType.isSelectionSourceType(valueSourceType);
        final boolean isSystemVariable = valueSourceType == TableValueSourceType.SYSTEM_VARIABLE;
        final boolean isShow = TableValueSourceType.isShowSourceType(valueSourceType);
        individualRadioButton.setVisible(isInput);
        tableDefinitionRadioButton.setVisible(isInput);
        tableViewLabel.setVisible(isSelection);
        tableViewReferencePanel.setVisible(isSelection);
        pivotTableReferencePanel.setVisible(isShow);
        pivotTableLabel.setVisible(isShow);
        systemVariableLabel.setVisible(isSystemVariable);
        systemTableField.setVisible(isSystemVariable);

        // The table-definition row needs both an Input source and the "table definition" radio
        // choice.
        tableDefinitionLabel.setVisible(isInput && useGlobalDefinition.isTrue());
        tableDefinitionReferencePanel.setVisible(isInput && useGlobalDefinition.isTrue());

        // Usable is set rather than visible, so the column list stays on screen even when it
        // cannot be edited.
        listEditor.setUsable(isInput && useGlobalDefinition.isFalse());
    }

    @SuppressWarnings("unchecked")
    private void updateHintVisibility() {
        // The unchecked cast requires the key to hold a list of ColumnConfiguration; an empty list
        // leaves all hint fields hidden.
        List<ColumnConfiguration> listOfColumnConfigurations = (List<ColumnConfiguration>) getDPSectionModel()
                .getValue("keyColumnMetaDataAsListForTable");
        boolean isChoosableColumnPresent = false;
        for (ColumnConfiguration columnConfiguration : listOfColumnConfigurations) {
            // Stops at the first choosable column, since one is enough to require the hint text.
            if (columnConfiguration.getHint() == DataColumn.SpecialColumnFeature.CHOOSABLE) {
                isChoosableColumnPresent = true;
                break;
            }
        }
        tooltipLabel.setVisible(isChoosableColumnPresent);
        notChoosableHintField.setVisible(isChoosableColumnPresent);
        notChoosableHintLabel.setVisible(isChoosableColumnPresent);
    }
}
