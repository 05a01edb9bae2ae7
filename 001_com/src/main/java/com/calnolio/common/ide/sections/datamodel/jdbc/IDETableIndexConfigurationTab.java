/*
 * Provides the configuration tab for a table index node: the user picks the indexed table
 * ("tableNode"), edits the index columns with name and sort direction ("indexColumns"), and sets
 * whether the index is unique ("isUnique"). Column choices live in a shared combo model that is
 * filled from the chosen table's column metadata. The table property listener is registered in
 * activate and removed in deactivate. While that listener runs, it moves this tab's
 * IDENodeListener registration from the old table node to the new one, so that nodeChanged
 * refreshes the choices when the table's columns change and nodeKilled empties them.
 */
package com.calnolio.common.ide.sections.datamodel.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datamodel.jdbc.TableIndexNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * A detail panel tab that is associated with a {@link TableIndexNode},with configuration of index columns and
 * sorting.
 *
 * @param <T>
 *            the type of the node which configures the table for which the index is created
 *
 */
public class IDETableIndexConfigurationTab<T extends AbstractIDENode & TableDefinitionNode>
        extends AbstractIDEDetailPanelTab implements IDENodeListener {

    /**
     * The constructor is private, so tabs are created only through this constructor reference.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDETableIndexConfigurationTab::new;

    /**
     * Filled by tableNodeListener and nodeChanged, and read by the name column's cell editor.
     */
    private DefaultLNComboBoxModel columnItems = new DefaultLNComboBoxModel(Collections.emptyList());
    /**
     * Kept in a field so that deactivate removes the very instance that activate registered.
     */
    private PropertyChangeListener tableNodeListener;

    /**
     * Instantiates a new {@link IDETableIndexConfigurationTab}.
     */
    @SuppressWarnings("unchecked")
    private IDETableIndexConfigurationTab(IDEContext context, IDEDPSectionModel model) {
        super(context, model, UIText.DE("Konfiguration"));

        // Accepts both table node types with no further constraint on the chosen node.
        NodeReferencePanel tablePanel = new NodeReferencePanel.Builder(
                NodeReferencePanel.NodeReferencePanelMode.MANDATORY,
                Arrays.asList(NodeClassType.DATA_MODEL_TABLE, NodeClassType.DATA_STRUCTURE_NODE))
                .modelAndKey(model, "tableNode")
                .build(context);
        addRow(UIText.DE("Tabelle (DE:Datenbank):"), tablePanel, FormAlignment.WEST);

        addRow(UIText.DE("Spaltenname:"), createIndexColumnsPanel(context, model, columnItems), FormAlignment.NORTHWEST);

        // Check box bound to the model key "isUnique" as a Bool value.
        PanelDataField chkUniqueCutoff = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(chkUniqueCutoff, UIText.DE("Index ist eindeutig"));
        chkUniqueCutoff.setModelAndKey(model, "isUnique");
        addSpannedRow(chkUniqueCutoff, FormAlignment.WEST);

        // Moves the node-listener registration from the previous table (taken from the event's old
        // value) to the current one, so the tab listens to at most the one selected table. The new
        // node must also implement TableDefinitionNode for the column lookup. A null selection
        // empties the choices.
        tableNodeListener = event -> {
            AbstractIDENode newTableNode = (AbstractIDENode) model.get("tableNode");
            AbstractIDENode oldTableNode = (AbstractIDENode) event.getOldValue();
            if (oldTableNode != null) {
                oldTableNode.deregisterIDENodeListener(this);
            }
            if (newTableNode != null) {
                newTableNode.registerIDENodeListener(this);
                columnItems.setItemList(((TableDefinitionNode) newTableNode).getColumnMetaData().getColumnList());
            } else {
                columnItems.setItemList(Collections.emptyList());
            }
        };
    }

    @Override
    public void activate() {
        // Registers the listener and runs it at once, so the choices and the node registration
        // match the current table each time the tab is activated.
        getDPSectionModel().registerAndExecutePropertyChangeListener("tableNode", tableNodeListener);
    }

    @Override
    public void deactivate() {
        getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(tableNodeListener);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Called when the watched table node is killed; its columns can no longer be chosen.
        columnItems.setItemList(Collections.emptyList());

    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent propertyChangeEvent) {
        // Only changes to "dataColumns" or "propertyEntryList" refresh the choices; every other
        // property is ignored. The table is read again from the section model rather than from
        // changedNode.
        if (Arrays.asList("dataColumns", "propertyEntryList")
                .contains(propertyChangeEvent.getPropertyName())) {

            TableDefinitionNode tableNode = (TableDefinitionNode) getDPSectionModel().get("tableNode");
            if (tableNode != null) {
                columnItems.setItemList(tableNode.getColumnMetaData().getColumnList());
            }
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(TableDefinitionNode.class);
    }

    /**
     * The section model's current node must be a TableIndexNode; the rows are stored in the model
     * under "indexColumns".
     */
    @SuppressWarnings("unchecked")
    private InnerFormPanel createIndexColumnsPanel(IDEContext context, IDEDPSectionModel model,
            DefaultLNComboBoxModel columnItems) {
        IndexColumnEditorModel listModel = new IndexColumnEditorModel(
                (TableIndexNode) model.getCurrentNode(),
                context, model, "indexColumns",
                columnItems);

        ListEditor editor = new ListEditor(listModel);
        InnerFormPanel panel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        layout.add(0, 0, editor, FormAlignment.HORIZONTAL_FILL);
        layout.addColumnToFillIfSpaceAvailable(editor);
        return panel;
    }

    /**
     * Two-column list model (name and sorting) for TableIndexNode.IndexColumn rows. It keeps the
     * index node so it can refuse columns that are already indexed.
     */
    private static class IndexColumnEditorModel extends AbstractIDEListEditorModel<TableIndexNode.IndexColumn> {

        private final LNCellFormat cellFormat;
        private final TableIndexNode tableIndexNode;

        private IndexColumnEditorModel(TableIndexNode tableIndexNode,
                                       IDEContext context,
                                       IDEDPSectionModel model,
                                       String baseKey,
                                       DefaultLNComboBoxModel columnItems) {
            // Builds the name format over columnItems and a fixed sorting format, then delegates
            // to the second constructor.
            this(tableIndexNode, context, model, baseKey,
                    createIndexColumnCellFormat(columnItems),
                    createSortingCellFormat());
        }

        private IndexColumnEditorModel(TableIndexNode tableIndexNode,
                                       IDEContext context,
                                       IDEDPSectionModel model,
                                       String baseKey,
                                       LNCellFormat indexColumnCellFormat,
                                       LNCellFormat sortingCellFormat) {
            super(context,
                    model,
                    baseKey,
                    0,
                    new IndexNameColumn(indexColumnCellFormat),
                    new IndexSortingColumn(sortingCellFormat));

            this.cellFormat = indexColumnCellFormat;
            this.tableIndexNode = tableIndexNode;
        }

        @Override
        protected TableIndexNode.IndexColumn createNewRowObject(int rowIndex, Object masterColumnValue) {
            // The chosen value must be a ColumnConfiguration; its column name becomes the row's
            // Text name.
            return new TableIndexNode.IndexColumn(Text.valueOf(((ColumnConfiguration) masterColumnValue).getColumnName().stringValue()));
        }

        @Override
        protected TableIndexNode.IndexColumn createCopy(TableIndexNode.IndexColumn td) {
            return TableIndexNode.IndexColumn.copy(td);
        }

        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return cellFormat;
        }

        /**
         * Scans the node's current index columns and refuses a value whose toString equals an
         * existing name. For example, with index columns "ID" and "NAME", offering a value whose
         * toString is "NAME" returns false.
         */
        @Override
        public boolean isMasterColumnValueInsertable(Object masterColumnValue) {
            for (TableIndexNode.IndexColumn existingIndexColumn : this.tableIndexNode.getIndexColumns()) {
                if (Util.equals(existingIndexColumn.getName().stringValue(), masterColumnValue.toString())) {
                    return false;
                }
            }
            return true;
        }

        private static LNCellFormat createIndexColumnCellFormat(DefaultLNComboBoxModel columnItems) {
            LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            ListSelectionField cellEditor = new ListSelectionField(columnItems);
            cellFormat.setCellEditor(cellEditor);
            return cellFormat;
        }

        /**
         * The sorting editor offers exactly two choices, ASC and DESC.
         */
        private static LNCellFormat createSortingCellFormat() {
            LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            ListSelectionField cellEditor = new ListSelectionField(
                    new DefaultLNComboBoxModel(Arrays.asList(TableIndexNode.Sorting.ASC, TableIndexNode.Sorting.DESC)));
            cellFormat.setCellEditor(cellEditor);
            return cellFormat;
        }
    }

    /**
     * Name column: displays the index column's name and accepts only table columns as new values.
     */
    private static class IndexNameColumn implements Column<TableIndexNode.IndexColumn> {

        private final LNCellFormat cellFormat;

        /**
         * Instantiates a new {@link IndexNameColumn}.
         */
        protected IndexNameColumn(LNCellFormat cellFormat) {
            this.cellFormat = cellFormat;
        }

        @Override
        public Object getValue(TableIndexNode.IndexColumn indexColumn, int rowIndex) {
            return indexColumn.getName();
        }

        @Override
        public boolean updateRowObject(TableIndexNode.IndexColumn indexColumn, Object newValue, int modelRowIndex) {
            // A ColumnConfiguration is stored by its toString, and null clears the name to an
            // empty Text. Any other type returns false without calling setName, because &&
            // short-circuits.
            return (newValue instanceof ColumnConfiguration || newValue == null)
                    && indexColumn.setName(Text.valueOf(newValue != null ? newValue.toString() : ""));
        }

        @Override
        public LNCellFormat getCellFormat(TableIndexNode.IndexColumn idexColumn) {
            return this.cellFormat;
        }

        @Override
        public Data getColumnLabel(int modelIndex) {
            return UIText.DE("Name");
        }

        @Override
        public LNTableCellType getCellType(TableIndexNode.IndexColumn idexColumn) {
            return LNTableCellType.createUnique();
        }
    }

    /**
     * Sorting column: shows and sets the index column's sort direction.
     */
    private static class IndexSortingColumn implements Column<TableIndexNode.IndexColumn> {

        private final LNCellFormat cellFormat;

        /**
         * Instantiates a new {@link IndexSortingColumn}.
         */
        protected IndexSortingColumn(LNCellFormat cellFormat) {
            this.cellFormat = cellFormat;
        }

        @Override
        public Object getValue(TableIndexNode.IndexColumn indexColumn, int rowIndex) {
            return indexColumn.getSorting();
        }

        @Override
        public boolean updateRowObject(TableIndexNode.IndexColumn indexColumn, Object newValue, int modelRowIndex) {
            // Accepts a Sorting value or null; null is passed to setSorting as is, since casting
            // null does not fail. Other types return false and leave the row unchanged.
            return (newValue instanceof TableIndexNode.Sorting || newValue == null)
                    && indexColumn.setSorting(((TableIndexNode.Sorting) newValue));
        }

        @Override
        public LNCellFormat getCellFormat(TableIndexNode.IndexColumn indexColumn) {
            return this.cellFormat;
        }

        @Override
        public Data getColumnLabel(int modelIndex) {
            return UIText.DE("Sortierung");
        }

        @Override
        public LNTableCellType getCellType(TableIndexNode.IndexColumn indexColumn) {
            return LNTableCellType.createUnique();
        }
    }
}
