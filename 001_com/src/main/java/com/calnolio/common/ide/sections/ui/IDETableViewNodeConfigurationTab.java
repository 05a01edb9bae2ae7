/*
 * Builds the detail-panel tab that configures a table view node. The tab has a reference field for
 * picking the source table node, a list editor with one row per table column, and checkboxes for
 * user sorting, adding/removing rows, moving rows and multiple selection, each bound to a
 * section-model key. Changes to "keyTableNode" drive updateFieldStates, which hides the row
 * controls unless a resolved table has a writable value source. The nested ColumnListEditorModel
 * edits the list under "tableViewConfigurationList", and its column objects read the same model to
 * lock cells, such as the primary-key column while rows can be added and removed. The
 * look-and-feel column is shown only while the chosen table has a Binary column, and choosing the
 * individual type opens CellSizeDialog to set a fixed cell width and height.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETableViewNode;
import com.calnolio.common.ide.nodes.ui.elements.TableViewConfiguration;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int16;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

import calnolio.api.dashboard.builder.field_and_table.TableBuilder;
import calnolio.api.dashboard.configuration.TableColumnsConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Tab enabling the user to configure properties of an {@link IDETableViewNode}.
 */
public class IDETableViewNodeConfigurationTab extends AbstractIDEDetailPanelTab {
    /** The tab meta info. */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDETableViewNodeConfigurationTab::new;

    /**
     * The captions are held in fields so that updateFieldStates can hide the rows caption together
     * with its two checkboxes.
     */
    private final LNLabel columnsLabel = LNLabel.createCaption(UIText.DE("Spalten:"));
    private final LNLabel rowsLabel = LNLabel.createCaption(UIText.DE("Zeilen:"));
    private final LNLabel selectionLabel = LNLabel.createCaption(UIText.DE("Auswahl:"));

    /**
     * These are assigned by initFields during buildLayout, and every later use, including the
     * keyTableNode listener, depends on that having happened first.
     */
    private ListEditor columnEditor;
    private PanelDataField addAndRemoveField;
    private PanelDataField moveField;
    private PanelDataField sortField;
    private PanelDataField multiSelectionField;

    /**
     * Constructor.
     *
     * @param ideContext IDE context.
     * @param sectionModel Model representing the DP section.
     */
    private IDETableViewNodeConfigurationTab(IDEContext ideContext, IDEDPSectionModel sectionModel) {
        super(ideContext, sectionModel, UIText.DE("Konfiguration"), true);
        // The casts in buildLayout and updateFieldStates rely on the current node being a table
        // view node, and this assertion checks that only when assertions are enabled.
        assert (sectionModel.getCurrentNode() instanceof IDETableViewNode);

        // This must come before the listener registration below, because updateFieldStates
        // dereferences fields that buildLayout creates through initFields.
        buildLayout(ideContext, sectionModel);

        // The listener runs again whenever the referenced table node changes, so the row controls
        // follow the selected table.
        sectionModel.registerAndExecutePropertyChangeListener("keyTableNode",
                e -> updateFieldStates());
    }

    /**
     * Nothing is started or stopped here, because the tab reacts only through the property
     * listeners registered during construction.
     */
    @Override
    public void activate() {
        // empty
    }

    @Override
    public void deactivate() {
        // empty
    }

    /**
     * Rows are added in display order: the table reference, then the column editor, the sort
     * checkbox, the two row options and finally the selection option.
     */
    private void buildLayout(IDEContext ideContext, IDEDPSectionModel sectionModel) {
        // Only nodes of class TABLE are offered, further filtered by the predicate
        // TableCircleDetectionUtil builds for the current view node, and the choice is stored
        // under "keyTableNode".
        NodeReferencePanel tableNodeField = NodeReferencePanel.createPanel(ideContext, sectionModel, "keyTableNode",
                Arrays.asList(NodeClassType.TABLE),
                TableCircleDetectionUtil.getCircleDetectionPredicate(ideContext.getExternalAccessManager().getNodeResolver(),
                        (IDETableViewNode) sectionModel.getCurrentNode()));
        addRow(UIText.DE("Tabelle:"), tableNodeField, FormAlignment.WEST);
        tableNodeField.setVisible(true);

        initFields();
        addRowWithLabel(columnsLabel, columnEditor, FormAlignment.HORIZONTAL_FILL);
        addRow(sortField, FormAlignment.WEST);
        addRowWithLabel(rowsLabel, addAndRemoveField, FormAlignment.WEST);
        // A null label leaves the caption cell empty, so the move checkbox sits under the
        // add/remove checkbox in the rows group.
        addRowWithLabel(null, moveField, FormAlignment.WEST);
        addRowWithLabel(selectionLabel, multiSelectionField, FormAlignment.WEST);
    }

    private void initFields() {
        // Each row is the configuration entry of one table column, and adding or removing rows is
        // switched off in the editor, which matches createNewRowObject throwing.
        columnEditor = new ListEditor();
        columnEditor.setModel(ColumnListEditorModel.createModel(getIDEContext(), getDPSectionModel()));
        columnEditor.setAddAndRemoveAvailable(false);
        // Reordering rows in the column editor is allowed only while "keySortedByUser" is true,
        // and the value under that key must be a Bool for the cast to succeed.
        getDPSectionModel().registerAndExecutePropertyChangeListener(
                "keySortedByUser", evt -> columnEditor.setMoveAvailable(((Bool) getDPSectionModel().get("keySortedByUser")).isTrue()));

        // Each of the four checkboxes is a Bool field bound by setModelAndKey to one section-model
        // key and labelled through the checkbox rendering hint.
        addAndRemoveField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
        addAndRemoveField.setModelAndKey(getDPSectionModel(), "keyAddAndRemoveAvailable");
        BoolCheckBoxRenderingHint.setLabelText(addAndRemoveField, UIText.DE("Zeilen hinzufügen und entfernen"));

        moveField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
        moveField.setModelAndKey(getDPSectionModel(), "moveAvailable");
        BoolCheckBoxRenderingHint.setLabelText(moveField, UIText.DE("Reihenfolge festlegen"));

        multiSelectionField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
        multiSelectionField.setModelAndKey(getDPSectionModel(), "multiSelectionAllowed");
        BoolCheckBoxRenderingHint.setLabelText(multiSelectionField, UIText.DE("Mehrfachauswahl zulassen"));

        sortField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
        sortField.setModelAndKey(getDPSectionModel(), "keySortedByUser");
        BoolCheckBoxRenderingHint.setLabelText(sortField, UIText.DE("Spalten sortieren"));
    }

    /**
     * The table is resolved from the current node through the node resolver, and the three
     * checkbox values are then reloaded from the node after each table change.
     */
    private void updateFieldStates() {
        AbstractTableNode tableNode = ((IDETableViewNode) getDPSectionModel().getCurrentNode())
                .getTableNode(getIDEContext().getExternalAccessManager().getNodeResolver());

        // This is false both when no table resolves and when its value source type is read-only,
        // and in either case the rows caption and both row checkboxes are hidden.
        boolean tableFound = tableNode != null && !tableNode.getTableValueSourceType().isReadOnly();

        rowsLabel.setVisible(tableFound);
        addAndRemoveField.setVisible(tableFound);
        moveField.setVisible(tableFound);

        moveField.setData(((IDETableViewNode) getDPSectionModel().getCurrentNode()).isMoveAvailable());
        addAndRemoveField.setData(((IDETableViewNode) getDPSectionModel().getCurrentNode()).isAddAndRemoveAvailable());
        sortField.setData(((IDETableViewNode) getDPSectionModel().getCurrentNode()).isSortedByUser());
    }

    /**
     * Edits the per-column TableViewConfiguration list stored under "tableViewConfigurationList".
     * The columns shown to the user gain or lose the look-and-feel column as Binary columns appear
     * in or disappear from the referenced table.
     */
    private static class ColumnListEditorModel extends AbstractIDEListEditorModel<TableViewConfiguration> {
        private final LNCellFormat emptyRowFormat;
        private final IDEDPSectionModel sectionModel;
        /**
         * This is the full column set and always holds exactly one LookAndFeelColumn, because the
         * constructor appends one whenever createModel left it out; it is the list handed to
         * updateColumnList when the displayed set must change.
         */
        private final List<Column<TableViewConfiguration>> columns = new ArrayList<>();
        /**
         * Holds the Binary-column state as of the last column-list update, and
         * doIfColumnCellFormatChanged compares it with the current state to detect a change.
         */
        private boolean binaryColumnPresent;

        /**
         * The first four columns are always present, and LookAndFeelColumn is part of the initial
         * display list only when the referenced table already has a Binary column.
         */
        private static ColumnListEditorModel createModel(IDEContext ideContext, IDEDPSectionModel sectionModel) {
            List<Column<TableViewConfiguration>> columns = new ArrayList<>();
            columns.add(new ShowColumnColumn(ideContext, sectionModel));
            columns.add(new ColumnNameColumn());
            columns.add(new UINameColumn(ideContext));
            columns.add(new EditableColumn(ideContext, sectionModel));
            if (containsBinaryColumn(sectionModel)) {
                columns.add(new LookAndFeelColumn(ideContext, sectionModel));
            }
            return new ColumnListEditorModel(ideContext, sectionModel, columns);
        }

        private ColumnListEditorModel(IDEContext ideContext, IDEDPSectionModel sectionModel,
                                      List<Column<TableViewConfiguration>> columns) {
            super(ideContext, sectionModel, "tableViewConfigurationList", 0, columns);
            this.columns.addAll(columns);
            // This keeps the look-and-feel column in the full set even when the initial display
            // list omitted it, so it can be restored later.
            if (!containsBinaryColumn(sectionModel)) {
                this.columns.add(new LookAndFeelColumn(ideContext, sectionModel));
            }
            this.sectionModel = sectionModel;
            // Records the Binary state that matches the initial display list.
            this.binaryColumnPresent = containsBinaryColumn(sectionModel);

            // The format for the master column of an empty row is a private clone of the
            // traversable left-aligned format.
            emptyRowFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            // Toggling add/remove changes which cells ShowColumnColumn and EditableColumn lock for
            // the primary key, so the cell formats are evaluated again.
            sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyAddAndRemoveAvailable",
                    event -> columnCellFormatChanged());
        }

        /**
         * On entry binaryColumnPresent holds the previous state: if Binary columns were present
         * they are now gone, so the look-and-feel column is dropped; otherwise the full list
         * passes through. The flag is inverted rather than recomputed, so this relies on being
         * called only after the state has flipped, as doIfColumnCellFormatChanged does. Example:
         * with the flag true and a switch to a table without Binary columns, the editor gets four
         * columns and the flag becomes false, while switching back passes all five and sets it to
         * true.
         */
        @Override
        public void updateColumnList(List<Column<TableViewConfiguration>> newList) {
            List<Column<TableViewConfiguration>> modifiedNewList = new ArrayList<>(newList);
            if (binaryColumnPresent) {
                modifiedNewList.removeIf(column -> column instanceof LookAndFeelColumn);
            }
            binaryColumnPresent = !binaryColumnPresent;
            super.updateColumnList(modifiedNewList);
        }

        /**
         * Returns the same format object on every call.
         */
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return emptyRowFormat;
        }

        @Override
        protected void doIfColumnCellFormatChanged() {
            super.doIfColumnCellFormatChanged();
            // The column list is rebuilt only when the table's Binary presence differs from the
            // recorded state, and passing the full set lets updateColumnList decide whether to
            // drop the look-and-feel column.
            if (containsBinaryColumn(sectionModel) != binaryColumnPresent) {
                updateColumnList(columns);
            }
        }

        /**
         * Rows mirror the table's columns and cannot be created here, which matches the editor
         * having adding switched off in initFields.
         */
        @Override
        protected TableViewConfiguration createNewRowObject(int selectedRowIndex, Object selectedRowObject) {
            throw new UnsupportedOperationException("no add allowed!");
        }

        /**
         * Copies are made with the TableViewConfiguration copy constructor.
         */
        @Override
        protected TableViewConfiguration createCopy(TableViewConfiguration tableViewConfiguration) {
            return new TableViewConfiguration(tableViewConfiguration);
        }

        /**
         * Reads the table node straight from the section model; a missing table gives false, and
         * otherwise the result is true as soon as any column's base data type is Binary.
         */
        private static boolean containsBinaryColumn(IDEDPSectionModel sectionModel) {
            AbstractTableNode tableNode = (AbstractTableNode) sectionModel.getValue("keyTableNode");
            return tableNode != null && tableNode.getColumnMetaData().getColumnList().stream().anyMatch(c ->
                    c.getDataTypeBuilder().getBaseDataType().equals(Binary.TYPE));
        }

        /**
         * Provides the visibility checkbox for each table column. The read-only variant is a clone
         * with its cell editor removed, so a cell can show its value without being editable.
         */
        private static class ShowColumnColumn implements Column<TableViewConfiguration> {
            private final LNCellFormat format;
            private final LNCellFormat readOnlyFormat;
            private final LNTableCellType cellType;
            private final IDEContext ideContext;
            private final IDEDPSectionModel sectionModel;

            private ShowColumnColumn(IDEContext ideContext, IDEDPSectionModel sectionModel) {
                this.ideContext = ideContext;
                this.sectionModel = sectionModel;
                format = DataFieldCellFormatFactory.getCellFormat(ideContext, Bool.TYPE);
                readOnlyFormat = format.cloneFormat();
                readOnlyFormat.setCellEditor(null);
                cellType = DataFieldCellFormatFactory.getCellType(Bool.TYPE);
            }

            @Override
            public Object getValue(TableViewConfiguration tableViewConfiguration, int rowIndex) {
                return tableViewConfiguration.isShowColumn();
            }

            @Override
            public boolean updateRowObject(TableViewConfiguration tableViewConfiguration, Object value, int rowIndex) {
                Bool convertedValue = (Bool) DataFieldUtil.convertToData(Bool.TYPE, value);
                // A NIL value is treated as false, so only TRUE or FALSE is ever stored as the
                // visibility.
                convertedValue = convertedValue.isNIL() ? Bool.FALSE : convertedValue;
                if (tableViewConfiguration.isShowColumn().equals(convertedValue)) {
                    return false;
                } else {
                    AbstractTableNode tableNode = (AbstractTableNode) sectionModel.getValue("keyTableNode");
                    // For the primary-key column, editability follows visibility: hiding it also
                    // makes it non-editable, and showing it makes it editable again. The key index
                    // comes from row metadata built through the node resolver.
                    if (tableNode != null && tableNode.getColumnMetaData().getColumnIndex(tableViewConfiguration.getColumnName()) == TableBuilder.getPrimaryKeyColumnIndex(tableNode.getColumnMetaData()
                            .createDataRowMetaData(ideContext.getExternalAccessManager().getNodeResolver()))) {
                        tableViewConfiguration.setEditable(convertedValue);
                    }
                    tableViewConfiguration.setShowColumn(convertedValue);
                    return true;
                }
            }

            /**
             * While rows can be added and removed, the checkbox is locked for the primary-key
             * column and for tables with fewer than two columns, so a one-column table keeps its
             * only column's visibility fixed. It stays editable when add/remove is off or no table
             * is set.
             */
            @Override
            public LNCellFormat getCellFormat(TableViewConfiguration tableViewConfiguration) {
                if (((Bool) sectionModel.getValue("keyAddAndRemoveAvailable")).isTrue()) {
                    AbstractTableNode tableNode = (AbstractTableNode) sectionModel.getValue("keyTableNode");
                    if (tableNode != null) {
                        ColumnMetaData columnMetaData = tableNode.getColumnMetaData();
                        int columnIndex = columnMetaData.getColumnIndex(tableViewConfiguration.getColumnName());
                        if (columnMetaData.getColumnList().get(columnIndex).isPrimaryKeyColumn().isTrue()
                            || columnMetaData.getColumnCount() < 2) {
                            return readOnlyFormat;
                        }
                    }
                }
                return format;
            }

            @Override
            public @NotNull Data getColumnLabel(int columnIndex) {
                return UIText.DE("Sichtbarkeit");
            }

            @Override
            public LNTableCellType getCellType(TableViewConfiguration tableViewConfiguration) {
                return cellType;
            }
        }

        /**
         * Shows the column name only, and updateRowObject always reports no change, so edits are
         * never written back.
         */
        private static class ColumnNameColumn implements Column<TableViewConfiguration> {
            private final LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            private final LNTableCellType cellType = DataFieldCellFormatFactory.getCellType(Name.TYPE);

            @Override
            public Object getValue(TableViewConfiguration tableViewConfiguration, int rowIndex) {
                return tableViewConfiguration.getColumnName();
            }

            @Override
            public boolean updateRowObject(TableViewConfiguration tableViewConfiguration, Object value, int rowIndex) {
                return false;
            }

            @Override
            public LNCellFormat getCellFormat(TableViewConfiguration tableViewConfiguration) {
                return format;
            }

            @Override
            public @NotNull Data getColumnLabel(int columnIndex) {
                return UIText.DE("Bezeichnung");
            }

            @Override
            public LNTableCellType getCellType(TableViewConfiguration tableViewConfiguration) {
                return cellType;
            }
        }

        /**
         * Edits the displayed name of each column.
         */
        private static class UINameColumn implements Column<TableViewConfiguration> {
            private final LNCellFormat format;
            private final LNCellFormat readOnlyFormat;
            private final LNTableCellType cellType;

            private UINameColumn(IDEContext ideContext) {
                format = DataFieldCellFormatFactory.getCellFormat(ideContext, UIName.TYPE);
                readOnlyFormat = format.cloneFormat();
                readOnlyFormat.setCellEditor(null);
                cellType = DataFieldCellFormatFactory.getCellType(UIName.TYPE);
            }

            @Override
            public Object getValue(TableViewConfiguration tableViewConfiguration, int rowIndex) {
                return tableViewConfiguration.getUIName();
            }

            @Override
            public boolean updateRowObject(TableViewConfiguration tableViewConfiguration, Object columnValue, int rowIndex) {
                UIName convertedValue = (UIName) DataFieldUtil.convertToData(UIName.TYPE, columnValue);
                if (tableViewConfiguration.getUIName().equals(convertedValue)) {
                    return false;
                } else {
                    tableViewConfiguration.setUIName(convertedValue);
                    return true;
                }
            }

            @Override
            public LNCellFormat getCellFormat(TableViewConfiguration tableViewConfiguration) {
                // The name of a hidden column cannot be edited.
                return tableViewConfiguration.isShowColumn().isTrue() ? format : readOnlyFormat;
            }

            @Override
            public @NotNull Data getColumnLabel(int columnIndex) {
                return UIText.DE("Übersetzung");
            }

            @Override
            public LNTableCellType getCellType(TableViewConfiguration tableViewConfiguration) {
                return cellType;
            }
        }

        /**
         * Provides the editability checkbox, which stores the converted value whenever it differs
         * from the current one.
         */
        private static class EditableColumn implements Column<TableViewConfiguration> {
            private final LNCellFormat format;
            private final LNCellFormat readOnlyFormat;
            private final LNTableCellType cellType;
            private final IDEContext ideContext;
            private final IDEDPSectionModel sectionModel;

            private EditableColumn(IDEContext ideContext, IDEDPSectionModel sectionModel) {
                this.ideContext = ideContext;
                this.sectionModel = sectionModel;
                format = DataFieldCellFormatFactory.getCellFormat(ideContext, Bool.TYPE);
                readOnlyFormat = format.cloneFormat();
                readOnlyFormat.setCellEditor(null);
                cellType = DataFieldCellFormatFactory.getCellType(Bool.TYPE);
            }

            @Override
            public Object getValue(TableViewConfiguration tableViewConfiguration, int rowIndex) {
                return tableViewConfiguration.isEditable();
            }

            @Override
            public boolean updateRowObject(TableViewConfiguration tableViewConfiguration, Object value, int rowIndex) {
                Bool convertedValue = (Bool) DataFieldUtil.convertToData(Bool.TYPE, value);
                if (tableViewConfiguration.isEditable().equals(convertedValue)) {
                    return false;
                } else {
                    tableViewConfiguration.setEditable(convertedValue);
                    return true;
                }
            }

            /**
             * A cell is locked when the column is hidden, when the table's value source is
             * read-only, or, while add/remove is on, when the column is the primary key, which
             * matches ShowColumnColumn tying the key column's editability to its visibility.
             */
            @Override
            public LNCellFormat getCellFormat(TableViewConfiguration tableViewConfiguration) {
                AbstractTableNode tableNode = (AbstractTableNode) sectionModel.getValue("keyTableNode");
                if (tableViewConfiguration.isShowColumn().isFalse()
                    || tableNode != null && tableNode.getTableValueSourceType().isReadOnly()) {
                    return readOnlyFormat;
                } else if (((Bool) sectionModel.getValue("keyAddAndRemoveAvailable")).isTrue()
                            && tableNode != null) {
                    ColumnMetaData columnMetaData = tableNode.getColumnMetaData();
                    int columnIndex = columnMetaData.getColumnIndex(tableViewConfiguration.getColumnName());
                    if (columnIndex == TableBuilder.getPrimaryKeyColumnIndex(columnMetaData
                            .createDataRowMetaData(ideContext.getExternalAccessManager().getNodeResolver()))) {
                        return readOnlyFormat;
                    }
                }
                return format;
            }

            @Override
            public @NotNull Data getColumnLabel(int columnIndex) {
                return UIText.DE("Editierbarkeit");
            }

            @Override
            public LNTableCellType getCellType(TableViewConfiguration tableViewConfiguration) {
                return cellType;
            }
        }

        /**
         * Holds the look-and-feel choice, which applies only to shown Binary columns, while all
         * other rows get a null value and a cell without an editor.
         */
        private static class LookAndFeelColumn implements Column<TableViewConfiguration> {
            private final LNCellFormat editorFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            private final LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            private final LNTableCellType cellType;
            private final IDEDPSectionModel sectionModel;
            private final IDEContext ideContext;

            private LookAndFeelColumn(IDEContext ideContext, IDEDPSectionModel sectionModel) {
                this.ideContext = ideContext;
                this.sectionModel = sectionModel;
                // The plain format has no editor and serves rows that are not shown Binary
                // columns, while editorFormat receives the selection field in initCellEditor.
                format.setCellEditor(null);
                cellType = new LNTableCellType("LookAndFeel");
                initCellEditor();
            }

            @Override
            public Object getValue(TableViewConfiguration tableViewConfiguration, int rowIndex) {
                return isBinaryShown(tableViewConfiguration) ? tableViewConfiguration.getLookAndFeelType() : null;
            }

            @Override
            public boolean updateRowObject(TableViewConfiguration tableViewConfiguration, Object columnValue, int rowIndex) {
                boolean changed = false;
                // Only strings equal to the toString of some CellLookAndFeelType are accepted, and
                // anything else leaves the row unchanged and returns false.
                if (columnValue instanceof String
                        && Arrays.stream(TableColumnsConfiguration.CellLookAndFeelType.values())
                        .map(TableColumnsConfiguration.CellLookAndFeelType::toString)
                        .collect(Collectors.toList())
                        .contains(columnValue)) {
                    // Picking the individual type opens CellSizeDialog even when that type is
                    // already set, so the sizes can be edited again, and the dialog's result
                    // becomes the initial change flag.
                    if (((String) columnValue).startsWith(TableColumnsConfiguration.CellLookAndFeelType.INDIVIDUAL.toString())) {
                        changed = CellSizeDialog.show(ideContext, tableViewConfiguration);
                    }
                    // If the string equals the current type's name(), the type is kept and only
                    // the dialog's result counts; otherwise the type whose toString matches is set
                    // and the row is reported as changed.
                    if (!columnValue.equals(tableViewConfiguration.getLookAndFeelType().name())) {
                        Arrays.stream(TableColumnsConfiguration.CellLookAndFeelType.values()).filter(t -> t.toString().equals(columnValue))
                                .findAny().ifPresent(tableViewConfiguration::setLookAndFeelType);
                        changed = true;
                    }
                }
                return changed;
            }

            @Override
            public LNCellFormat getCellFormat(TableViewConfiguration tableViewConfiguration) {
                return isBinaryShown(tableViewConfiguration) ? editorFormat : format;
            }

            @Override
            public @NotNull Data getColumnLabel(int columnIndex) {
                return UIText.DE("Look and Feel");
            }

            @Override
            public LNTableCellType getCellType(TableViewConfiguration tableViewConfiguration) {
                return cellType;
            }

            /**
             * Returns true only when the column is shown, a table is set, its metadata contains
             * the column name, and that column's base data type is Binary.
             */
            private boolean isBinaryShown(TableViewConfiguration tableViewConfiguration) {
                AbstractTableNode tableNode = (AbstractTableNode) sectionModel.getValue("keyTableNode");
                return tableViewConfiguration.isShowColumn().isTrue() && tableNode != null
                        && tableNode.getColumnMetaData().containsColumn(tableViewConfiguration.getColumnName())
                        && tableNode.getColumnMetaData().getColumnConfiguration(tableViewConfiguration.getColumnName())
                        .getDataTypeBuilder().getBaseDataType().equals(Binary.TYPE);
            }

            /**
             * Offers every CellLookAndFeelType by its toString value, which are the same strings
             * updateRowObject accepts.
             */
            private void initCellEditor() {
                ListSelectionField selectionField = new ListSelectionField(new DefaultLNComboBoxModel(
                        Arrays.stream(TableColumnsConfiguration.CellLookAndFeelType.values())
                                .map(TableColumnsConfiguration.CellLookAndFeelType::toString)
                                .collect(Collectors.toList())));
                editorFormat.setCellEditor(selectionField);
            }
        }
    }

    /**
     * Edits a configuration's fixed cell width and height, and values reach the configuration only
     * through apply after the dialog is confirmed.
     */
    private static class CellSizeDialog {
        private final LNPanel panel = LNDialogPanel.create();
        private final TableViewConfiguration configuration;
        private final DataField widthField;
        private final DataField heightField;

        /**
         * Shows an OK/Cancel dialog owned by the given context; Cancel returns false and leaves
         * the configuration untouched, and otherwise apply decides the result.
         */
        static boolean show(@NotNull UIContext parentContext, @NotNull TableViewConfiguration configuration) {
            CellSizeDialog cellSizeDialog = new CellSizeDialog(parentContext, configuration);
            final XDialog dialog = DialogBuilder.forOKCancel(parentContext).owner(parentContext)
                    .title(UIText.DE("Benutzerdefiniert"))
                    .content(cellSizeDialog.panel).create();
            dialog.show();

            if (dialog.isCanceled()) {
                return false;
            }
            return cellSizeDialog.apply();
        }

        CellSizeDialog(@NotNull UIContext uiContext, @NotNull TableViewConfiguration configuration) {
            this.configuration = configuration;
            // Both fields accept Int16 values from 0 to Short.MAX_VALUE (32767), with both bounds
            // included.
            MinMaxDataConstraint constraint = new MinMaxDataConstraint(Int16.valueOf((short) 0), true,
                    Int16.valueOf(Short.MAX_VALUE), true);
            widthField = new DataField(uiContext, UserDefinedDataType.valueOf(Int16.TYPE, constraint));
            heightField = new DataField(uiContext, UserDefinedDataType.valueOf(Int16.TYPE, constraint));
            FormPanel formPanel = new FormPanel(false);
            FormLayout layout = FormLayout.createDefault(formPanel);
            layout.add(0, 0, LNLabel.createCaption(UIText.DE("Breite:")), FormAlignment.LABEL_WEST);
            layout.add(1, 0, widthField, FormAlignment.WEST);
            layout.add(0, 1, LNLabel.createCaption(UIText.DE("Höhe:")), FormAlignment.LABEL_WEST);
            layout.add(1, 1, heightField, FormAlignment.WEST);
            layout.addColumnToFillIfSpaceAvailable(heightField);
            layout.addRowToFillIfSpaceAvailable(heightField);
            // The inner form is embedded in the dialog panel and fills it in both directions.
            FormLayout formLayout = FormLayout.createEmbeddedDefault(panel);
            formLayout.add(0, 0, formPanel, FormAlignment.BOTH_FILL);
            formLayout.addRowToFillIfSpaceAvailable(0);
            formLayout.addColumnToFillIfSpaceAvailable(0);

            // The fields start with the configuration's current fixed sizes.
            widthField.setData(configuration.getFixedCellWidth());
            heightField.setData(configuration.getFixedCellHeight());
        }

        private boolean apply() {
            // If either field is empty, nothing is written and false is returned, so one size is
            // never stored without the other.
            if (widthField.getData().isNIL() || heightField.getData().isNIL()) {
                return false;
            }
            // Example: changing the width from 100 to 120 while keeping the height at 40 gives
            // true and writes both values, while unchanged values give false and no write.
            boolean changed =
                    !widthField.getData().equals(configuration.getFixedCellWidth())
                         || !heightField.getData().equals(configuration.getFixedCellHeight());
            if (changed) {
                configuration.setFixedCellWidth((Int16) widthField.getData());
                configuration.setFixedCellHeight((Int16) heightField.getData());
            }
            return changed;
        }
    }
}
