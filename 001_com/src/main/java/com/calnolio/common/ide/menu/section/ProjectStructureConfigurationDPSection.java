/*
 * Lets the user choose and order the columns shown in the explorer structure view. A ListEditor
 * displays a ColumnKeyListModel. That model starts from the column manager's currently visible
 * columns and edits each row with a tree selection field offering every ColumnKeys value. It sets
 * the shared modified flag on each model change. The restore-default link refills the model from
 * the default keys, and saveChanges hands the model's list to the column manager, so edits take
 * effect only then.
 */
package com.calnolio.common.ide.menu.section;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.columnsupport.ColumnDataHandler;
import com.calnolio.common.ide.columnsupport.DefaultExplorerColumnManager;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ProjectStructureConfigurationDPSection extends AbstractMenuConfigurationDPSection {

    @NotNull
    private final IDEContext context;
    @NotNull
    private final ColumnKeyListModel listModel;
    private final ListEditor editor;
    private final DefaultExplorerColumnManager columnManager;

    public ProjectStructureConfigurationDPSection(@NotNull IDEContext context, W_ObservableBoolean modifiedFacade) {
        super((Data) UIText.DE("Strukturansicht"));

        this.context = context;

        // The cast requires the context's manager to be a DefaultExplorerColumnManager; any other
        // type throws a ClassCastException here.
        columnManager = (DefaultExplorerColumnManager) context.getExplorerColumnManager();
        listModel = new ColumnKeyListModel(columnManager, modifiedFacade);

        editor = new ListEditor();
        editor.setModel(listModel);
        editor.setPrintAvailable(false);

        // The toolbar is added before the form so that it takes the row under the title, ahead of
        // the fillable configuration row.
        addToolbar();
        buildForm();
    }

    @Override
    public void saveChanges() {
        // Passes the model's backing list itself, because getList returns the field directly, so
        // the manager receives the keys in the order the editor shows them.
        columnManager.setVisibleColumnKeys(listModel.getList());
    }

    private void addToolbar() {
        final LNHyperlink restoreDefaultButton = new LNHyperlink((Data) UIText.DE("Standard wiederherstellen"));
        // The reset changes only the model; the manager keeps its columns until saveChanges.
        restoreDefaultButton.addActionListener(e -> listModel.resetToDefaults());

        addToolbarButtons(Arrays.asList(new Component[]{new ShowHelpTopicUserAction(context, HelpID.create("ProjectStructureHelp"), false).createToolbarButton(true), restoreDefaultButton}));
    }

    private void buildForm() {
        FormPanel configPanel = new FormPanel((Data) UIText.DE("Konfiguration"), true);
        configPanel.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Spalten einblenden:")), FormAlignment.LABEL_WEST);
        configPanel.add(1, 0, editor);

        addFillableRow(configPanel);
    }

    /**
     * Single-column list model over the keys list. insertRow and setValue both refuse a key that
     * is already present, so changes made through them never add a duplicate.
     */
    private static class ColumnKeyListModel extends AbstractListEditorModel<DefaultExplorerColumnManager.ColumnKeys> {

        /**
         * One format serves every cell and the empty master row, so the selection field set on it
         * below is the editor for all rows.
         */
        private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_COLUMN_LABEL_LEFT.cloneFormat();
        private final List<DefaultExplorerColumnManager.ColumnKeys> keys = new ArrayList<>();
        private final W_ObservableBoolean modified;
        private final DefaultExplorerColumnManager columnManager;

        private ColumnKeyListModel(DefaultExplorerColumnManager columnManager, W_ObservableBoolean modifiedFacade) {
            super(0);
            this.modified = modifiedFacade;
            this.columnManager = columnManager;
            final SimpleTreeSelectionField field =
                    new ColumnKeySelectionField(Arrays.asList(DefaultExplorerColumnManager.ColumnKeys.values()));
            field.setPopupSizeController(new DefaultPopupSizeController(300, 200));
            cellFormat.setCellEditor(field);
            // Loads straight into keys without firing, so building the section does not mark it
            // modified.
            loadVisibleColumns();
        }

        public List<DefaultExplorerColumnManager.ColumnKeys> getList() {
            return keys;
        }

        @Override
        public void insertRow(int row, Object value) {
            final DefaultExplorerColumnManager.ColumnKeys key = (DefaultExplorerColumnManager.ColumnKeys) value;

            // A key already listed is ignored: inserting B into [A, B] leaves the list unchanged,
            // yet the model still fires and marks the section modified.
            if (!keys.contains(key)) {
                keys.add(row, key);
            }
            fireModelChanged();
        }

        public Object getValue(int row, int column) {
            return keys.get(row);
        }

        public void setValue(int row, int column, Object value) {
            final DefaultExplorerColumnManager.ColumnKeys key = (DefaultExplorerColumnManager.ColumnKeys) value;

            // Replacing a row with any key already present, even the row's own key, keeps the old
            // value; with [A, B], setValue(0, 0, B) leaves [A, B].
            if (!keys.contains(key)) {
                keys.set(row, key);
            }
            fireModelChanged();
        }

        public LNCellFormat getCellFormat(int row, int column) {
            return cellFormat;
        }

        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return cellFormat;
        }

        @Override
        @NotNull
        public Data getColumnLabel(int row, int column) {
            return (Data) UIText.DE("Spalte");
        }

        /**
         * Every model change, including a refused duplicate or a reset, sets the modified flag
         * after the base notification.
         */
        @Override
        protected void fireModelChanged() {
            super.fireModelChanged();
            markModified();
        }

        private void loadVisibleColumns() {
            keys.addAll(columnManager.getVisibleColumnDataHandlers().stream().map(ColumnDataHandler::getColumnKey)
                    .collect(Collectors.toList()));
        }

        private void resetToDefaults() {
            // Clearing first makes the defaults replace the list rather than add to it.
            keys.clear();
            keys.addAll(DefaultExplorerColumnManager.getDefaultColumnKeys());
            fireModelChanged();
        }

        private void markModified() {
            modified.set(true);
        }
    }

    /**
     * Selection field listing the given keys; it uses an empty validator and opens its popup fully
     * expanded.
     */
    private static final class ColumnKeySelectionField extends SimpleTreeSelectionField {

        private ColumnKeySelectionField(List columnKeys) {
            super(new SelectionFieldValidator.EmptyValidator(), "root", false);
            this.initSelectionField(columnKeys);
            this.setExpandAllOnPopupShow(true);
        }
    }
}
