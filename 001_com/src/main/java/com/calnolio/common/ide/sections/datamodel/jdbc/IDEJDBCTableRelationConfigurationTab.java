/*
 * Provides the configuration tab for a JDBC table relation node, where the user picks a parent
 * table and a child table and edits the key-column list for each. The table pickers are bound to
 * the section model keys "parentTable" and "childTable". Property listeners on those keys refill
 * two shared combo-box models with the chosen table's data columns. The ListSelectionField cell
 * editors of the two list editors read their choices from those models. The list editors store
 * ColumnContainer rows under "parentTableColumn" and "childTableColumn", each through an
 * AbstractIDEListEditorModel subclass with a single name column. Field initializers run before the
 * constructor body, so both combo models exist before the column panels are built and the
 * listeners are registered.
 */
package com.calnolio.common.ide.sections.datamodel.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

public class IDEJDBCTableRelationConfigurationTab extends AbstractIDEDetailPanelTab {
    /**
     * Tabs are created from a context and a section model through this constructor reference.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEJDBCTableRelationConfigurationTab::new;

    /**
     * Choice lists for the parent and child key-column editors. They start empty and are replaced
     * wholesale by the table listeners at the end of the constructor, so the cell editors built
     * over them always show the current table's columns.
     */
    private DefaultLNComboBoxModel parentColumnItems = new DefaultLNComboBoxModel(Collections.emptyList());
    private DefaultLNComboBoxModel childColumnItems = new DefaultLNComboBoxModel(Collections.emptyList());

    public IDEJDBCTableRelationConfigurationTab(IDEContext context, IDEDPSectionModel model){
        super(context, model, UIText.DE("Konfiguration"));
        MultiLineLabel descriptionLbl = new MultiLineLabel(UIText.DE("Bei 1:n- oder Parent-Child-Beziehungen ist ein (Parent-)Element mehreren (Child-)Elementen zugeordnet."));
        descriptionLbl.setFakePreferredSize(true, false);

        List<NodeClassType> tableNodeTypes = Arrays.asList(
                NodeClassType.DATA_MODEL_TABLE,
                NodeClassType.DATA_STRUCTURE_NODE);

        // Limits both table references to nodes for which TableDefinitionNode.isSQLSupported
        // returns true, checked with the context's node resolver.
        Predicate<IDENode> nodeConstraint = node ->
            TableDefinitionNode.isSQLSupported(node, context.getExternalAccessManager().getNodeResolver());

        // Both pickers are mandatory and restricted to IDEDataStructureNode classes; each writes
        // its selection into the model under its own key, which drives the listeners below.
        NodeReferencePanel tablePanelParent = new NodeReferencePanel.Builder(
                NodeReferencePanel.NodeReferencePanelMode.MANDATORY,
                tableNodeTypes)
                .modelAndKey(model, "parentTable")
                .nodeClasses(IDEDataStructureNode.class)
                .nodeConstraint(nodeConstraint)
                .build(context);

        NodeReferencePanel tablePanelChild = new NodeReferencePanel.Builder(
                NodeReferencePanel.NodeReferencePanelMode.MANDATORY,
                tableNodeTypes)
                .modelAndKey(model, "childTable")
                .nodeClasses(IDEDataStructureNode.class)
                .nodeConstraint(nodeConstraint)
                .build(context);

        // Each sub-form has two rows: row 0 holds the table picker, and row 1 holds the key-column
        // editor for that table.
        FormPanel parentTablePanel = new FormPanel(UIText.DE("Parent-Element (1):"), true);
        parentTablePanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
        parentTablePanel.add(0, 0, LNLabel.createCaption(UIText.DE("Tabelle (DE:Datenbank):")), FormPanel.LABEL_WEST);
        parentTablePanel.add(1, 0, tablePanelParent);
        parentTablePanel.add(0, 1, LNLabel.createCaption(UIText.DE("Schl\u00fcsselspalten:")), FormPanel.LABEL_WEST);
        parentTablePanel.add(1, 1, createParentColumnsPanel(context, model));

        FormPanel childTablePanel = new FormPanel(UIText.DE("Child-Elemente (n):"), true);
        childTablePanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
        childTablePanel.add(0, 0, LNLabel.createCaption(UIText.DE("Tabelle (DE:Datenbank):")), FormPanel.LABEL_WEST);
        childTablePanel.add(1, 0, tablePanelChild);
        childTablePanel.add(0, 1, LNLabel.createCaption(UIText.DE("Schl\u00fcsselspalten:")), FormPanel.LABEL_WEST);
        childTablePanel.add(1, 1, createChildColumnsPanel(context, model));

        addSpannedRow(descriptionLbl, FormPanel.HORIZONTAL_FILL);
        addSpannedRow(parentTablePanel, FormPanel.HORIZONTAL_FILL);
        addSpannedRow(childTablePanel, FormPanel.HORIZONTAL_FILL);

        addRow(Text.NIL, new LNLabel(Text.NIL), FormAlignment.NORTHWEST);

        // Runs once at registration and again on every change, so the parent column choices match
        // the current selection as soon as the tab is built. The selected node must implement
        // TableDefinitionNode or the cast fails. A null selection empties the list, so columns of
        // a previously chosen table are no longer offered.
        model.registerAndExecutePropertyChangeListener("parentTable", (event) -> {
            TableDefinitionNode node = (TableDefinitionNode) model.get("parentTable");
            if (node != null) {
                parentColumnItems.setItemList(node.getDataColumnsAsList(context.getExternalAccessManager().getNodeResolver()));
            }
            else {
                parentColumnItems.setItemList(Collections.emptyList());
            }
        });
        // Same as the parent listener, but for the child table and childColumnItems.
        model.registerAndExecutePropertyChangeListener("childTable", (event) -> {
            TableDefinitionNode node = (TableDefinitionNode) model.get("childTable");
            if (node != null) {
                childColumnItems.setItemList(node.getDataColumnsAsList(context.getExternalAccessManager().getNodeResolver()));
            } else {
                childColumnItems.setItemList(Collections.emptyList());
            }
        });
    }

    /**
     * The section model's current node must be a JDBCTableRelationNode; the rows are stored in the
     * model under "parentTableColumn". Add and remove stay available here, unlike in the child
     * editor.
     */
    private InnerFormPanel createParentColumnsPanel(IDEContext context, IDEDPSectionModel model){
        ParentColumnEditorModel listModel = new ParentColumnEditorModel(
                (JDBCTableRelationNode) model.getCurrentNode(),
                context, model,
                "parentTableColumn",
                parentColumnItems);

        ListEditor editor = new ListEditor(listModel);
        InnerFormPanel panel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        layout.add(0, 0, editor, FormAlignment.HORIZONTAL_FILL);
        layout.addColumnToFillIfSpaceAvailable(editor);
        return panel;
    }

    private InnerFormPanel createChildColumnsPanel(IDEContext context, IDEDPSectionModel model){
        ChildColumnEditorModel listModel = new ChildColumnEditorModel(
                (JDBCTableRelationNode) model.getCurrentNode(),
                context, model,
                "childTableColumn",
                childColumnItems);

        ListEditor editor = new ListEditor(listModel);
        // The child editor disables adding and removing rows, so existing child key-column rows
        // can only be changed in place.
        editor.setAddAndRemoveAvailable(false);
        InnerFormPanel panel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        layout.add(0, 0, editor, FormAlignment.HORIZONTAL_FILL);
        layout.addColumnToFillIfSpaceAvailable(editor);
        return panel;
    }

    /**
     * Nothing to switch on or off: the table listeners are registered once in the constructor and
     * stay in place whether or not the tab is active.
     */
    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }

    /**
     * List-editor model for the parent key columns. Each row is a ColumnContainer holding one
     * column Name, shown and edited through a single ParentColumnNameColumn.
     */
    private static class ParentColumnEditorModel extends AbstractIDEListEditorModel<JDBCTableRelationNode.ColumnContainer> {

        private final LNCellFormat cellFormat;

        private ParentColumnEditorModel(JDBCTableRelationNode node,
                                        IDEContext context,
                                        IDEDPSectionModel model,
                                        String baseKey,
                                        DefaultLNComboBoxModel columnItems) {
            // Builds the cell format once and hands it to the second constructor, so the name
            // column and getCellFormatForMasterColumnInEmptyRow share the same editor over
            // columnItems.
            this(node, context, model, baseKey, createParentCellFormat(context, model, columnItems), columnItems);
        }

        private ParentColumnEditorModel(JDBCTableRelationNode node,
                                        IDEContext context,
                                        IDEDPSectionModel model,
                                        String baseKey,
                                        LNCellFormat parentColumnCellFormat,
                                        DefaultLNComboBoxModel parentColumnItems) {
            super(context,
                    model,
                    baseKey,
                    0,
                    new ParentColumnNameColumn(context, model, parentColumnCellFormat, parentColumnItems));

            this.cellFormat = parentColumnCellFormat;
        }

        @Override
        protected JDBCTableRelationNode.ColumnContainer createNewRowObject(int rowIndex, Object masterColumnValue) {
            // Builds the row's Name from toString of the chosen item, so the value must be
            // non-null.
            return new JDBCTableRelationNode.ColumnContainer(Name.valueOf(masterColumnValue.toString()));
        }

        @Override
        protected JDBCTableRelationNode.ColumnContainer createCopy(JDBCTableRelationNode.ColumnContainer td) {
            return JDBCTableRelationNode.ColumnContainer.copy(td);
        }

        /**
         * The empty row uses the same format as the column, so new rows are chosen from the same
         * column list as existing ones.
         */
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return cellFormat;
        }

        private static LNCellFormat createParentCellFormat(IDEContext context,
                                                           IDEDPSectionModel model,
                                                           DefaultLNComboBoxModel columnItems) {
            // The ListSelectionField reads its choices from columnItems, so when the table
            // listener refills that model, the offered columns change without rebuilding this
            // format.
            LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            ListSelectionField cellEditor = new ListSelectionField(columnItems);
            cellFormat.setCellEditor(cellEditor);
            return cellFormat;
        }

    }

    /**
     * The single visible column of the parent editor; it only keeps the cell format it is given.
     */
    private static class ParentColumnNameColumn implements Column<JDBCTableRelationNode.ColumnContainer> {

        private final LNCellFormat cellFormat;

        protected ParentColumnNameColumn(IDEContext context,
                                         IDEDPSectionModel model,
                                         LNCellFormat cellFormat,
                                         DefaultLNComboBoxModel columnItems){
            this.cellFormat = cellFormat;
        }

        @Override
        public Object getValue(JDBCTableRelationNode.ColumnContainer columnContainer, int rowIndex) {
            return columnContainer.getColumn();
        }

        @Override
        public boolean updateRowObject(JDBCTableRelationNode.ColumnContainer columnContainer, Object newValue, int rowIndex) {
            // Stores the new value's toString as a Name and returns setColumn's result; newValue
            // must be non-null.
            return columnContainer.setColumn(Name.valueOf(newValue.toString()));
        }

        @Override
        public LNCellFormat getCellFormat(JDBCTableRelationNode.ColumnContainer columnContaine) {
            return cellFormat;
        }

        @Override
        public Data getColumnLabel(int rowIndex) {
            return UIText.DE("Spalte");
        }

        @Override
        public LNTableCellType getCellType(JDBCTableRelationNode.ColumnContainer columnContaine) {
            return LNTableCellType.createUnique();
        }

    }

    /**
     * List-editor model for the child key columns. It mirrors ParentColumnEditorModel, but new
     * rows take their name from a DataColumn.
     */
    private static class ChildColumnEditorModel extends AbstractIDEListEditorModel<JDBCTableRelationNode.ColumnContainer> {

        private final LNCellFormat cellFormat;

        private ChildColumnEditorModel(JDBCTableRelationNode node,
                                       IDEContext context,
                                       IDEDPSectionModel model,
                                       String baseKey,
                                       DefaultLNComboBoxModel columnItems) {

            // As on the parent side, one format instance is shared by the column and the empty
            // row, here built over childColumnItems.
            this(node, context, model, baseKey, createChildCellFormat(context, columnItems));
        }

        private ChildColumnEditorModel(JDBCTableRelationNode node,
                                       IDEContext context,
                                       IDEDPSectionModel model,
                                       String baseKey,
                                       LNCellFormat childColumnCellFormat) {
            super(context,
                    model,
                    baseKey,
                    0,
                    new ChildColumnNameColumn(context, childColumnCellFormat));

            this.cellFormat = childColumnCellFormat;
        }

        @Override
        protected JDBCTableRelationNode.ColumnContainer createNewRowObject(int rowIndex, Object masterColumnValue) {
            DataColumn dataColumn = (DataColumn) masterColumnValue;
            // The chosen value must be a DataColumn or the cast fails; the row name comes from
            // getColumnName rather than from toString as on the parent side.
            return new JDBCTableRelationNode.ColumnContainer(Name.valueOf(dataColumn.getColumnName()));
        }

        @Override
        protected JDBCTableRelationNode.ColumnContainer createCopy(JDBCTableRelationNode.ColumnContainer td) {
            return JDBCTableRelationNode.ColumnContainer.copy(td);
        }

        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return cellFormat;
        }

        private static LNCellFormat createChildCellFormat(IDEContext context,
                                                           DefaultLNComboBoxModel columnItems) {
            LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            ListSelectionField cellEditor = new ListSelectionField(columnItems);
            cellFormat.setCellEditor(cellEditor);
            return cellFormat;
        }
    }

    /**
     * The single visible column of the child editor, holding only its cell format.
     */
    private static class ChildColumnNameColumn implements Column<JDBCTableRelationNode.ColumnContainer>{

        private final LNCellFormat cellFormat;

        protected ChildColumnNameColumn(IDEContext context,
                                        LNCellFormat cellFormat){
            this.cellFormat = cellFormat;
        }

        @Override
        public Object getValue(JDBCTableRelationNode.ColumnContainer columnContainer, int rowIndex) {
            return columnContainer.getColumn();
        }

        @Override
        public boolean updateRowObject(JDBCTableRelationNode.ColumnContainer columnContainer, Object newValue, int rowIndex) {
            // Same conversion as the parent column: newValue's toString becomes the Name, so the
            // value must be non-null.
            return columnContainer.setColumn(Name.valueOf(newValue.toString()));
        }

        @Override
        public LNCellFormat getCellFormat(JDBCTableRelationNode.ColumnContainer columnContainer) {
            return cellFormat;
        }

        @Override
        public Data getColumnLabel(int rowIndex) {
            return UIText.DE("Spalte");
        }

        @Override
        public LNTableCellType getCellType(JDBCTableRelationNode.ColumnContainer columnContainer) {
            return LNTableCellType.createUnique();
        }
    }
}
