/*
 * Shows an OK/Cancel dialog in which the rows of a ScriptTable are edited with a ListEditor shaped
 * by a TableDefinition. The static showDialog builds a creator, seeds it through setData when an
 * original exists, shows the dialog, then returns the cancel flag with the table read back through
 * getData. setData wraps the table in a DialogDataProvider that holds it under the single empty
 * key. The list editor model and its table provider both resolve that key through the same
 * provider. DialogColumnsConfiguration allows adding, removing, moving and editing rows and maps
 * column names to metadata indices.
 */
package com.calnolio.common.ide.widgets.scripttable;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.dashboard.IDEPreviewDashboardDataProvider;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.ui_data.geom.Size;
import ln.ui_x.dialog.XOKCancelDialog;

import calnolio.api.dashboard.builder.field_and_table.DashboardListEditorModel;
import calnolio.api.dashboard.builder.field_and_table.DashboardTableProvider;
import calnolio.api.dashboard.configuration.TableColumnsConfiguration;
import calnolio.api.dashboard.configuration.TableDefinition;
import calnolio.api.dashboard.context.DashboardViewConfig;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.NotNull;

public final class ScriptTableDialogCreator extends AbstractComplexDataDialogBuilder<ScriptTable> {

    public static ComplexDataResult<ScriptTable> showDialog(IDEContext ideContext, @NotNull Data data, boolean showDialogLabel,
                                                            Mode mode, TableDefinition tbl, ScriptTable original) {
        ScriptTableDialogCreator creator = new ScriptTableDialogCreator(ideContext, mode, tbl);
        if (original != null) {
            creator.setData(original);
        }
        final XOKCancelDialog dialog = creator.getBuilder(ideContext, data, mode, showDialogLabel)
                .minimumSizeFunction(view -> Size.valueOf(300, 300))
                .create();
        dialog.show();
        // The provider's current table is returned whether or not the dialog was canceled. The
        // flag tells the caller whether to use it.
        return new ComplexDataResult<>(dialog.isCanceled(), creator.getData());
    }

    // The single key under which the edited table is kept by the dialog's data provider
    private static final DashboardDataKey emptyDataKey = SingleDimensionDashboardDataKey.EMPTY;

    private final IDEContext ideContext;
    private final TableDefinition tableDefinition;
    /**
     * Replaced by every setData call and read by getData. It stays null until setData has run.
     */
    private DialogDataProvider dataProvider;

    private ScriptTableDialogCreator(IDEContext ideContext, Mode mode, TableDefinition tableDefinition) {
        super(ideContext, mode);
        this.ideContext = ideContext;
        this.tableDefinition = tableDefinition;
    }

    @Override
    protected ScriptTable getData() {
        return dataProvider.doGetTable(emptyDataKey);
    }

    @Override
    protected void setData(ScriptTable data) {
        // A null table becomes an empty one carrying the definition's row metadata, so the
        // provider is never given null from here.
        if (data == null) {
            data = new ScriptTable();
            data.setMetaData(tableDefinition.getDataRowMetaData());
        }
        dataProvider = new DialogDataProvider(ideContext, data);
        // The model and the DashboardTableProvider share this one provider and emptyDataKey.
        // Lookups under that key therefore resolve to the table held in the provider's field.
        final ListEditor le = new ListEditor(new DashboardListEditorModel(ideContext, new DashboardViewConfig(), () -> UUID.NIL,
            dataProvider, tableDefinition, new DashboardTableProvider(dataProvider, emptyDataKey, tableDefinition.getDataRowMetaData() ),
                new DialogColumnsConfiguration(tableDefinition)));
        le.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
        final FormPanel lePanel = new FormPanel(true);
        final FormLayout leLayout = FormLayout.createDefault(lePanel);
        leLayout.add(0, 0, le, FormAlignment.BOTH_FILL);
        // Row 0 and column 0 take up spare space, so the editor grows with the dialog.
        leLayout.addRowToFillIfSpaceAvailable(0);
        leLayout.addColumnToFillIfSpaceAvailable(0);

        VerticalFormFlowLayout.createEmbeddedDefault(getRootPanel()).addFillableRow(lePanel);
    }

    /**
     * Keeps the edited table in a field for the empty key only. Every other key falls through to
     * the inherited provider behavior.
     */
    private static class DialogDataProvider extends IDEPreviewDashboardDataProvider {

        private ScriptTable table;

        DialogDataProvider(@NotNull IDEContext ideContext, ScriptTable table) {
            super(ideContext);
            this.table = table;
        }

        @Override
        protected ScriptTable doGetTable(DashboardDataKey key) {
            if (key.equals(emptyDataKey)) {
                return table;
            }
            return super.doGetTable(key);
        }

        @Override
        protected void doSetTable(DashboardDataKey key, ScriptTable table) {
            if (key.equals(emptyDataKey)) {
                // Replaces the held object, so a later getData returns the replacement rather than
                // the table first passed in.
                this.table = table;
            } else {
                super.doSetTable(key, table);
            }
        }
    }

    /**
     * Every column is shown and editable, rows can be added, removed and moved, and UIName.NIL is
     * returned as the name for every index.
     */
    private static final class DialogColumnsConfiguration implements TableColumnsConfiguration {

        private final TableDefinition tableDefinition;

        private DialogColumnsConfiguration(TableDefinition tableDefinition) {
            this.tableDefinition = tableDefinition;
        }

        @Override
        public boolean isAddAndRemoveAvailable() {
            return true;
        }

        @Override
        public boolean isMoveAvailable() {
            return true;
        }

        @Override
        public UIName getLocalizedColumnName(int columnIndex) {
            return UIName.NIL;
        }

        @Override
        public boolean isColumnEditable(int columnIndex) {
            return true;
        }

        @Override
        public boolean isShowColumn(int columnIndex) {
            return true;
        }

        @Override
        public int getConfigurationColumnIndex(Name tableColumn) {
            // The column is looked up by its string value in the definition's row metadata, the
            // same metadata the dialog's table carries.
            return tableDefinition.getDataRowMetaData().getColumnIndex(tableColumn.stringValue());
        }
    }
}
