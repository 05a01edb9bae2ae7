/*
 * Builds a detail-panel tab that edits how a table view node displays its referenced table,
 * binding every control to keys of the shared section model. The form holds a table selector, a
 * column list editor and four checkboxes, and updateVisibility shows or hides them whenever
 * "keyTableNodeVisual" changes. Each row of the column editor is a TableViewConfiguration, edited
 * through five column objects whose editability depends on the primary key, the add/remove flag
 * and the table's value source. The look-and-feel column appears only while the referenced table
 * has a Binary-typed column. Choosing the INDIVIDUAL look opens a dialog for a fixed cell width
 * and height.
 */
package com.calnolio.common.ide.sections.visuals.tabs;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.interfaces.IDETableView;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableNode;
import com.calnolio.common.ide.nodes.ui.elements.TableViewConfiguration;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.nodes.variables.TableCircleDetectionUtil;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNDialogPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int16;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_data.ColorStore;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

import calnolio.api.dashboard.builder.field_and_table.TableBuilder;
import calnolio.api.dashboard.configuration.TableColumnsConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * DetailPanelTab concerning the CONFIGURATION of the table of the {@link IDETableView}.
 */
public class IDETableVisualNodeConfigurationTab extends AbstractIDEDetailPanelTab
{
    /**
     * The constructor is private, so the tab framework can create this tab only through this
     * constructor reference.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDETableVisualNodeConfigurationTab::new;

    private final LNLabel outlineLabel = LNLabel.createCaption(UIText.DE("Aufriss:"));
    private final LNLabel columnsLabel = LNLabel.createCaption(UIText.DE("Spalten:"));
    private final LNLabel rowsLabel = LNLabel.createCaption(UIText.DE("Zeilen:"));
    private final LNLabel selectionLabel = LNLabel.createCaption(UIText.DE("Auswahl:"));
    private final LNLabel hierarchyLabel = LNLabel.createCaption(UIText.DE("Hierarchie:"));

    /**
     * Created in createFields and read by updateVisibility, so they stay null until buildLayout
     * has run.
     */
    private ListEditor columnEditor;
    private PanelDataField addRemoveField;
    private PanelDataField moveField;
    private PanelDataField sortField;
    private PanelDataField multiSelectField;

    private IDETableVisualNodeConfigurationTab(IDEContext ideContext, IDEDPSectionModel model)
    {

        super(ideContext, model, UIText.DE("Konfiguration"), true);
        // Precondition relied on by the unchecked IDETableView casts in buildLayout and
        // updateVisibility.
        assert model.getCurrentNode() instanceof IDETableView;

        // The layout must be built before the listener below is registered, because
        // updateVisibility dereferences the editor and checkbox fields that buildLayout creates.
        buildLayout(ideContext, model);

        // Re-evaluates visibility whenever another table is chosen, since each rule depends on the
        // referenced table node.
        model.registerAndExecutePropertyChangeListener("keyTableNodeVisual", e -> updateVisibility());
    }

    @Override
    public void activate()
    {
        // Do nothing.
    }

    @Override
    public void deactivate()
    {
        // Do nothing.
    }

    private void buildLayout(IDEContext ideContext, IDEDPSectionModel model)
    {
        // Node selection panel
        NodeReferencePanel nodeSelection = NodeReferencePanel.createPanel(ideContext, model,
            "keyTableNodeVisual",
            Arrays.asList(NodeClassType.TABLE),
            TableCircleDetectionUtil.getCircleDetectionPredicate(ideContext.getExternalAccessManager().getNodeResolver(), (IDETableView) model.getCurrentNode()));
        addRow(UIText.DE("Tabelle:"), nodeSelection, FormAlignment.WEST);

        // Must precede the addRow calls below, which would otherwise add null components.
        createFields();
        addRowWithLabel(columnsLabel, columnEditor, FormAlignment.HORIZONTAL_FILL);
        // The sort checkbox sits on an unlabelled row directly under the column editor.
        addRow(Text.NIL, sortField, FormAlignment.WEST);
        addRowWithLabel(rowsLabel, addRemoveField, FormAlignment.WEST);
        // Null caption, so the move checkbox visually belongs to the "Zeilen" group started on the
        // row above.
        addRowWithLabel(null, moveField, FormAlignment.WEST);
        addRowWithLabel(selectionLabel, multiSelectField, FormAlignment.WEST);

        // Brings the freshly built rows into a consistent state; the constructor's listener calls
        // this again later.
        updateVisibility();
    }

    private void createFields()
    {
        // Rows can be neither added nor removed here, because the list model's createNewRowObject
        // throws for any add.
        columnEditor = new ListEditor(
            ConfigurationListModel.create(getIDEContext(), getDPSectionModel()));
        columnEditor.setAddAndRemoveAvailable(false);
        // Reordering columns in the editor is enabled only while "keySortedByUser" is true, and it
        // follows every later change of that key.
        getDPSectionModel().registerAndExecutePropertyChangeListener("keySortedByUser",
            evt -> columnEditor.setMoveAvailable(((Bool) getDPSectionModel().get("keySortedByUser")).isTrue()));

        // Each checkbox is a Bool field tied to one model key, so ticking it writes straight into
        // the section model.
        addRemoveField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
        addRemoveField.setModelAndKey(getDPSectionModel(), "keyAddAndRemoveAvailable");
        BoolCheckBoxRenderingHint.setLabelText(addRemoveField, UIText.DE("Zeilen hinzuf\u00fcgen und entfernen"));

        moveField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
        moveField.setModelAndKey(getDPSectionModel(), "moveAvailable");
        BoolCheckBoxRenderingHint.setLabelText(moveField, UIText.DE("Reihenfolge festlegen"));

        multiSelectField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
        multiSelectField.setModelAndKey(getDPSectionModel(), "multiSelectionAllowed");
        BoolCheckBoxRenderingHint.setLabelText(multiSelectField, UIText.DE("Mehrfachauswahl zulassen"));

        sortField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
        sortField.setModelAndKey(getDPSectionModel(), "keySortedByUser");
        BoolCheckBoxRenderingHint.setLabelText(sortField, UIText.DE("Spalten sortieren"));
    }

    private void updateVisibility()
    {
        // The cast relies on the constructor's precondition that the current node is an
        // IDETableView.
        IDETableView tableView = (IDETableView) getDPSectionModel().getCurrentNode();
        AbstractTableNode tableNode = tableView.getTableNode(getIDEContext().getExternalAccessManager().getNodeResolver());
        outlineLabel.setVisible(false);
        // The columns caption is hidden in every case, so the column editor row is shown without a
        // label.
        columnsLabel.setVisible(false);
        hierarchyLabel.setVisible(false);

        // A null or non-IDETableNode table fails this instanceof test, which hides every
        // table-specific control.
        boolean isIDETableNode = tableNode instanceof IDETableNode;
        columnEditor.setVisible(isIDETableNode);
        sortField.setVisible(isIDETableNode);
        multiSelectField.setVisible(isIDETableNode);
        selectionLabel.setVisible(isIDETableNode);

        // The && short-circuits, so getTableValueSourceType is reached only for an IDETableNode.
        // For example, an IDETableNode with a read-only source shows the column editor, sort and
        // selection controls but hides the add/remove, rows and move controls.
        addRemoveField.setVisible(isIDETableNode && !tableNode.getTableValueSourceType().isReadOnly());
        rowsLabel.setVisible(isIDETableNode && !tableNode.getTableValueSourceType().isReadOnly());
        moveField.setVisible(isIDETableNode && !tableNode.getTableValueSourceType().isReadOnly());

        // Copies the view's current flags into the checkboxes after visibility is settled, so they
        // show the node's values.
        moveField.setData(tableView.isMoveAvailable());
        addRemoveField.setData(tableView.isAddAndRemoveAvailable());
        sortField.setData(tableView.isSortedByUser());
    }

    /**
     * List model whose rows are the per-column TableViewConfiguration entries stored under
     * "tableViewConfigurationList". It inserts or drops the look-and-feel column depending on
     * whether the referenced table has a Binary column.
     */
    private static class ConfigurationListModel extends AbstractIDEListEditorModel<TableViewConfiguration>
    {
        private static ConfigurationListModel create(IDEContext ideContext, IDEDPSectionModel model)
        {
            // The order of this list sets the left-to-right order of the editor's columns:
            // visibility, name, translation, editability, look and feel.
            List<Column<TableViewConfiguration>> columns = Arrays.asList(
                new ShowColumnColumn(ideContext, model),
                new NameColumn(),
                new TranslationColumn(ideContext),
                new EditableColumn(ideContext, model),
                new LookAndFeelColumn(ideContext, model)
            );
            return new ConfigurationListModel(ideContext, model, columns);
        }

        private final LNCellFormat emptyRowFormat;
        /**
         * Full column list including LookAndFeelColumn, kept so the column can be restored after a
         * filtered update.
         */
        private final List<Column<TableViewConfiguration>> columns = new ArrayList<>();
        private final IDEDPSectionModel sectionModel;
        /**
         * Each updateColumnList call removes the look-and-feel column when this is true and then
         * flips it. After a call it therefore records whether that call kept the column.
         */
        private boolean filterToggle = true;

        private ConfigurationListModel(IDEContext ideContext, IDEDPSectionModel model, List<Column<TableViewConfiguration>> columnsToUse)
        {
            super(
                ideContext,
                model,
                "tableViewConfigurationList",
                0,
                columnsToUse);
            this.columns.addAll(columnsToUse);
            this.sectionModel = model;
            emptyRowFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            // The visibility and editability columns choose their cell formats from
            // "keyAddAndRemoveAvailable", so a change to it must re-evaluate the formats.
            model.getPropertyChangeFacade().addPropertyChangeListener("keyAddAndRemoveAvailable",
                evt -> columnCellFormatChanged());
        }

        @Override
        public void updateColumnList(List<Column<TableViewConfiguration>> columnList)
        {

            // Works on a copy, so removeIf never shrinks the caller's list, which may be the
            // stored columns field.
            final List<Column<TableViewConfiguration>> listToUse = new ArrayList<>(columnList);

            if(filterToggle)  listToUse.removeIf(LookAndFeelColumn.class::isInstance);

            filterToggle = !filterToggle;
            super.updateColumnList(listToUse);
        }

        public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
        {
            return emptyRowFormat;
        }

        @Override
        protected void doIfColumnCellFormatChanged()
        {
            super.doIfColumnCellFormatChanged();
            // Rebuilds only when the Binary-column state and the flag disagree. With the flag
            // false (column dropped) and a Binary column present, true != false, so the rebuild
            // keeps the column and sets the flag true. The next check then finds them equal and
            // does nothing.
            if (hasBinaryColumn() != filterToggle)
            {
                updateColumnList(columns);
            }
        }

        @Override
        protected TableViewConfiguration createNewRowObject(final int index, final Object masterValue)
        {
            // Reached only if an add is requested; the editor's add and remove actions are
            // switched off in createFields.
            throw new UnsupportedOperationException("no add allowed!");
        }

        @Override
        protected TableViewConfiguration createCopy(final TableViewConfiguration rowObject)
        {
            // Rows are copied through TableViewConfiguration's copy constructor.
            return new TableViewConfiguration(rowObject);
        }

        private boolean hasBinaryColumn()
        {
            // Any value that is not an IDETableNode, null included, counts as having no Binary
            // column.
            AbstractTableNode tableNode = (AbstractTableNode) sectionModel.getValue("keyTableNodeVisual");
            if(!(tableNode instanceof  IDETableNode)) return false;

            return tableNode.getColumnMetaData().getColumnList().stream().anyMatch(config -> config.getDataTypeBuilder().getBaseDataType().equals(Binary.TYPE));
        }

        /**
         * Visibility checkbox for a table column. Hiding or showing the primary key column also
         * sets that column's editability to the same value.
         */
        private static class ShowColumnColumn implements Column<TableViewConfiguration>
        {
            private final LNCellFormat format;
            private final LNCellFormat readOnlyFormat;
            private final LNTableCellType cellType;
            private final IDEContext ideContext;
            private final IDEDPSectionModel dpSectionModel;

            private ShowColumnColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel)
            {
                this.ideContext = ideContext;
                this.dpSectionModel = dpSectionModel;
                format = DataFieldCellFormatFactory.getCellFormat(ideContext, Bool.TYPE);
                readOnlyFormat = format.cloneFormat();
                // The read-only format is a clone without a cell editor, so the check state is
                // displayed but cannot be changed.
                readOnlyFormat.setCellEditor(null);
                cellType = DataFieldCellFormatFactory.getCellType(Bool.TYPE);
            }

            @Override
            public Object getValue(TableViewConfiguration rowObject, int visibleRowIndex)
            {
                return rowObject.isShowColumn();
            }

            @Override
            public boolean updateRowObject(TableViewConfiguration rowObject, Object masterValue, int visibleRowIndex)
            {
                Bool value = (Bool) DataFieldUtil.convertToData(Bool.TYPE, masterValue);
                // An empty (NIL) check state is treated as hidden.
                if (value.isNIL())
                {
                    value = Bool.FALSE;
                }
                // Returning false reports that the row object is unchanged.
                if (rowObject.isShowColumn().equals(value))
                {

                    return false;
                }
                IDETableNode tableNode = (IDETableNode) dpSectionModel.getValue("keyTableNodeVisual");
                if (tableNode != null)
                {
                    ColumnMetaData columnMetaData = tableNode.getColumnMetaData();
                    // The primary key position comes from the row metadata built with the node
                    // resolver and is compared with this row's column index below.
                    int pKIndex = TableBuilder.getPrimaryKeyColumnIndex(columnMetaData.createDataRowMetaData(ideContext.getExternalAccessManager().getNodeResolver()));
                    // The row's column is looked up by name, since the rows may be in user order.
                    // When the primary key column is hidden or shown, its editability is set to the
                    // same value.
                    if (columnMetaData.getColumnIndex(rowObject.getColumnName()) == pKIndex)
                    {
                        // Example: unticking the primary key column stores FALSE for both its
                        // visibility and its editability.
                        rowObject.setEditable(value);
                    }
                }
                rowObject.setShowColumn(value);
                return true;
            }

            @Override
            public LNCellFormat getCellFormat(TableViewConfiguration rowObject)
            {
                Bool addAndRemoveAvailable = (Bool) dpSectionModel.getValue("keyAddAndRemoveAvailable");
                // While rows can be added and removed, the primary key column and the only column
                // of a one-column table are locked. Example: with columnCount 1, every row gets
                // the read-only format.
                if (addAndRemoveAvailable.isTrue())
                {
                    IDETableNode tableNode = (IDETableNode) dpSectionModel.getValue("keyTableNodeVisual");
                    if (tableNode != null)
                    {
                        ColumnMetaData columnMetaData = tableNode.getColumnMetaData();
                        int currentIndex = columnMetaData.getColumnIndex(rowObject.getColumnName());
                        // The column's metadata entry is found through its position in the column
                        // list, looked up by name.
                        boolean isPK = columnMetaData.getColumnList().get(currentIndex).isPrimaryKeyColumn().isTrue();
                        int columnCount = columnMetaData.getColumnCount();
                        if (isPK || columnCount < 2)
                        {
                            return readOnlyFormat;
                        }
                    }
                }
                return format;
            }

            @Override
            @NotNull
            public Data getColumnLabel(final int visibleColumnIndex)
            {
                return UIText.DE("Sichtbarkeit");
            }

            @Override
            public LNTableCellType getCellType(TableViewConfiguration rowObject)
            {
                return cellType;
            }
        }

        /**
         * Shows the column name, which can never be edited: updateRowObject always reports no
         * change.
         */
        private static class NameColumn implements Column<TableViewConfiguration>
        {
            private final LNCellFormat format;
            private final LNTableCellType cellType;

            private NameColumn()
            {
                format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                cellType = DataFieldCellFormatFactory.getCellType(Name.TYPE);
            }

            @Override
            public Object getValue(TableViewConfiguration rowObject, int visibleRowIndex)
            {
                return rowObject.getColumnName();
            }

            @Override
            public boolean updateRowObject(TableViewConfiguration rowObject, Object masterValue, int visibleRowIndex)
            {
                return false;
            }

            @Override
            public LNCellFormat getCellFormat(TableViewConfiguration rowObject)
            {
                return format;
            }

            @Override
            @NotNull
            public Data getColumnLabel(final int visibleColumnIndex)
            {
                return UIText.DE("Bezeichnung");
            }

            @Override
            public LNTableCellType getCellType(TableViewConfiguration rowObject)
            {
                return cellType;
            }
        }

        /**
         * Edits the column's translated display name; editing is allowed only while the column is
         * shown.
         */
        private static class TranslationColumn implements Column<TableViewConfiguration>
        {
            private final LNCellFormat format;
            private final LNCellFormat readOnlyFormat;
            private final LNTableCellType cellType;

            private TranslationColumn(IDEContext ideContext)
            {
                format = DataFieldCellFormatFactory.getCellFormat(ideContext, UIName.TYPE);
                readOnlyFormat = format.cloneFormat();
                readOnlyFormat.setCellEditor(null);
                cellType = DataFieldCellFormatFactory.getCellType(UIName.TYPE);
            }

            @Override
            public Object getValue(final TableViewConfiguration rowObject, final int visibleRowIndex)
            {
                return rowObject.getUIName();
            }

            @Override
            public boolean updateRowObject(final TableViewConfiguration rowObject, final Object masterValue, final int visibleRowIndex)
            {
                // The converted value is compared with equals and stored only when it differs, so
                // re-entering the same name reports no change.
                UIName newValue = (UIName) DataFieldUtil.convertToData(UIName.TYPE, masterValue);
                if (rowObject.getUIName().equals(newValue))
                {
                    return false;
                }
                else
                {
                    rowObject.setUIName(newValue);
                    return true;
                }
            }

            @Override
            public LNCellFormat getCellFormat(final TableViewConfiguration rowObject)
            {
                if (rowObject.isShowColumn().isTrue())
                {
                    return format;
                }
                else
                {
                    return readOnlyFormat;
                }
            }

            @Override
            @NotNull
            public Data getColumnLabel(final int visibleColumnIndex)
            {
                return UIText.DE("\u00dcbersetzung");
            }

            @Override
            public LNTableCellType getCellType(final TableViewConfiguration rowObject)
            {
                return cellType;
            }
        }

        /**
         * Editability checkbox. It is locked for hidden columns, for tables with a read-only value
         * source and, while rows can be added and removed, for the primary key column.
         */
        private static class EditableColumn implements Column<TableViewConfiguration>
        {
            private final LNCellFormat format;
            private final LNCellFormat readOnlyFormat;
            private final LNTableCellType cellType;
            private final IDEContext ideContext;
            private final IDEDPSectionModel dpSectionModel;

            private EditableColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel)
            {
                this.ideContext = ideContext;
                this.dpSectionModel = dpSectionModel;
                format = DataFieldCellFormatFactory.getCellFormat(ideContext, Bool.TYPE);
                readOnlyFormat = format.cloneFormat();
                readOnlyFormat.setCellEditor(null);
                cellType = DataFieldCellFormatFactory.getCellType(Bool.TYPE);
            }

            @Override
            public Object getValue(final TableViewConfiguration rowObject, final int visibleRowIndex)
            {
                return rowObject.isEditable();
            }

            @Override
            public boolean updateRowObject(final TableViewConfiguration rowObject, final Object masterValue, final int visibleRowIndex)
            {
                final Bool newValue = (Bool) DataFieldUtil.convertToData(Bool.TYPE, masterValue);
                if (rowObject.isEditable().equals(newValue))
                {
                    return false;
                }
                else
                {
                    rowObject.setEditable(newValue);
                    return true;
                }
            }

            @Override
            public LNCellFormat getCellFormat(TableViewConfiguration rowObject)
            {
                final IDETableNode tableNode = (IDETableNode) dpSectionModel.getValue("keyTableNodeVisual");
                // The read-only checks come first, so a hidden column stays locked whatever the
                // add/remove setting is.
                if (rowObject.isShowColumn().isFalse() || (tableNode != null && tableNode.getTableValueSourceType().isReadOnly()))
                {
                    return readOnlyFormat;
                }
                Bool addAndRemoveAvailable = (Bool) dpSectionModel.getValue("keyAddAndRemoveAvailable");
                if (addAndRemoveAvailable.isTrue() && tableNode != null)
                {
                    ColumnMetaData columnMetaData = tableNode.getColumnMetaData();
                    int currentIndex = columnMetaData.getColumnIndex(rowObject.getColumnName());

                    // The primary key position is found the same way as in ShowColumnColumn, so
                    // that column's editability only follows its visibility there.
                    int primaryKeyIndex = TableBuilder.getPrimaryKeyColumnIndex(columnMetaData.createDataRowMetaData(ideContext.getExternalAccessManager().getNodeResolver()));
                    if (currentIndex == primaryKeyIndex)
                    {
                        return readOnlyFormat;
                    }
                }
                return format;
            }

            @Override
            @NotNull
            public Data getColumnLabel(final int visibleColumnIndex)
            {
                return UIText.DE("Editierbarkeit");
            }

            @Override
            public LNTableCellType getCellType(TableViewConfiguration rowObject)
            {
                return cellType;
            }
        }

        /**
         * Chooses how a Binary-typed column's cells look. It offers a drop-down of every
         * CellLookAndFeelType and is read-only for any other column.
         */
        private static class LookAndFeelColumn implements Column<TableViewConfiguration>
        {
            private final LNCellFormat editableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            private final LNCellFormat readOnlyFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            private final LNTableCellType cellType;
            private final IDEDPSectionModel dpSectionModel;
            private final IDEContext ideContext;

            private LookAndFeelColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel)
            {
                this.ideContext = ideContext;
                this.dpSectionModel = dpSectionModel;
                readOnlyFormat.setCellEditor(null);
                // A custom cell type name is used instead of a DataFieldCellFormatFactory type,
                // since the value is an enum constant or its string.
                cellType = new LNTableCellType("LookAndFeel");
                initEditor();
            }

            @Override
            public Object getValue(final TableViewConfiguration rowObject, final int visibleRowIndex)
            {
                // Non-editable rows return null, so their cell appears empty instead of showing a
                // stored type.
                if (isLookAndFeelEditable(rowObject))
                    return rowObject.getLookAndFeelType();

                return null;
            }

            @Override
            public boolean updateRowObject(final TableViewConfiguration rowObject, final Object masterValue, final int visibleRowIndex)
            {
                boolean valueChanged = false;
                // Only a String equal to the toString() of some CellLookAndFeelType is accepted;
                // anything else leaves the row unchanged and returns false.
                if (masterValue instanceof String && Arrays.stream(TableColumnsConfiguration.CellLookAndFeelType.values())
                    .map(TableColumnsConfiguration.CellLookAndFeelType::toString).collect(Collectors.toList()).contains(masterValue))
                {
                    // Choosing the INDIVIDUAL look opens the size dialog. A change is reported
                    // from it only if it was confirmed with new width and height values.
                    if (((String) masterValue).startsWith(TableColumnsConfiguration.CellLookAndFeelType.INDIVIDUAL.toString()))
                    {
                        valueChanged = CellSizeDialog.confirm(rowObject, ideContext, UIText.DE("Benutzerdefiniert"));
                    }

                    // This compares against name(), but the new constant is found by toString(). A
                    // different type is stored and reported as changed even when the size dialog
                    // was cancelled.
                    if (!masterValue.equals(rowObject.getLookAndFeelType().name()))
                    {
                        Arrays.stream(TableColumnsConfiguration.CellLookAndFeelType.values()).filter(x -> x.toString().equals(masterValue)).findAny().ifPresent(rowObject::setLookAndFeelType);
                        valueChanged = true;
                    }
                }
                return valueChanged;
            }

            @Override
            public LNCellFormat getCellFormat(TableViewConfiguration rowObject)
            {
                if (isLookAndFeelEditable(rowObject))
                    return editableFormat;
                return readOnlyFormat;
            }

            @Override
            @NotNull
            public Data getColumnLabel(final int visibleColumnIndex)
            {
                return UIText.DE("Look and Feel");
            }

            @Override
            public LNTableCellType getCellType(TableViewConfiguration rowObject)
            {
                return cellType;
            }

            /**
             * Editable only for a shown column that still exists in the referenced IDETableNode
             * and whose base data type is Binary. The containsColumn check comes before
             * getColumnConfiguration.
             */
            private boolean isLookAndFeelEditable(TableViewConfiguration rowObject)
            {
                IDETableNode tableNode = (IDETableNode) dpSectionModel.getValue("keyTableNodeVisual");
                return rowObject.isShowColumn().isTrue() && tableNode != null &&
                    tableNode.getColumnMetaData().containsColumn(rowObject.getColumnName()) &&
                    tableNode.getColumnMetaData().getColumnConfiguration(rowObject.getColumnName()).getDataTypeBuilder().getBaseDataType().equals(Binary.TYPE);
            }

            /**
             * The drop-down lists the toString() of every CellLookAndFeelType, which is the form
             * updateRowObject expects back.
             */
            private void initEditor()
            {
                ListSelectionField listSelectionField = new ListSelectionField(new DefaultLNComboBoxModel(
                    Arrays.stream(TableColumnsConfiguration.CellLookAndFeelType.values())
                        .map(Object::toString)
                        .collect(Collectors.toList())));
                editableFormat.setCellEditor(listSelectionField);
            }
        }
    }

    /**
     * Modal OK/Cancel dialog that edits a configuration's fixed cell width and height, writing
     * them back only when confirmed with values that differ.
     */
    private static class CellSizeDialog
    {
        private final DataField widthField;
        private final DataField heightField;
        private final LNPanel panel = LNDialogPanel.create();
        private TableViewConfiguration configuration;

        /**
         * isCanceled is read after show returns. Cancel yields false without touching the
         * configuration; OK yields the result of applyChanges.
         */
        private static boolean confirm(TableViewConfiguration configuration, UIContext context, @NotNull Data title)
        {
            CellSizeDialog cellSizeDialog = new CellSizeDialog(context, configuration);
            // The dialog is owned by the XDialog that contains the calling UI container.
            XDialog parent = LNSwingUtilities.getXDialogAncestor(context.getUiContainer());
            XDialog dialog = DialogBuilder.forOKCancel(context).owner(parent).content(cellSizeDialog.panel).title(title).create();
            dialog.show();
            if (dialog.isCanceled())
            {
                return false;
            }
            else
            {
                return cellSizeDialog.applyChanges();
            }
        }

        CellSizeDialog(UIContext context, @NotNull TableViewConfiguration configuration)
        {
            this.configuration = configuration;

            // Both fields accept Int16 values from 0 to Short.MAX_VALUE (32767), bounds included,
            // and start with the configuration's current sizes.
            widthField = new DataField(context, UserDefinedDataType.valueOf(Int16.TYPE, new MinMaxDataConstraint(Int16.valueOf((short) 0), true, Int16.valueOf(Short.MAX_VALUE), true)));
            heightField = new DataField(context, UserDefinedDataType.valueOf(Int16.TYPE, new MinMaxDataConstraint(Int16.valueOf((short) 0), true, Int16.valueOf(Short.MAX_VALUE), true)));
            widthField.setData(configuration.getFixedCellWidth());
            heightField.setData(configuration.getFixedCellHeight());
            buildPanel();
        }

        private boolean applyChanges()
        {
            // An empty width or height leaves both sizes untouched and reports no change.
            if (widthField.getData().isNIL() || heightField.getData().isNIL())
            {
                return false;
            }
            else
            {
                // Example: width 100 to 120 with height unchanged gives changed = true, and both
                // values are written. Equal values give false and nothing is written.
                boolean changed = !widthField.getData().equals(configuration.getFixedCellWidth()) || !heightField.getData().equals(configuration.getFixedCellHeight());
                if (changed)
                {
                    configuration.setFixedCellWidth((Int16) widthField.getData());
                    configuration.setFixedCellHeight((Int16) heightField.getData());
                }
                return changed;
            }
        }

        private void buildPanel()
        {
            // Labels sit in grid column 0 and fields in column 1. The field grid is embedded to
            // fill the dialog panel, and spare space goes to the height field's row and column.
            panel.setBackground(new Color(ColorStore.ALICE_BLUE.getRGB()));
            FormPanel fieldPanel = new FormPanel(false);
            FormLayout formLayout = FormLayout.createDefault(fieldPanel);
            formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Breite:")), FormAlignment.LABEL_WEST);
            formLayout.add(1, 0, widthField, FormAlignment.WEST);
            formLayout.add(0, 1, LNLabel.createCaption(UIText.DE("H\u00f6he:")), FormAlignment.LABEL_WEST);
            formLayout.add(1, 1, heightField, FormAlignment.WEST);
            formLayout.addColumnToFillIfSpaceAvailable(heightField);
            formLayout.addRowToFillIfSpaceAvailable(heightField);
            FormLayout panelLayout = FormLayout.createEmbeddedDefault(panel);
            panelLayout.add(0, 0, fieldPanel, FormAlignment.BOTH_FILL);
            panelLayout.addRowToFillIfSpaceAvailable(0);
            panelLayout.addColumnToFillIfSpaceAvailable(0);
        }
    }

}
