/*
 * Shows a read-only table of example rows for the JDBC data model table node that is current in
 * the section model. The tab wraps a private editor model in a list editor: column 0 numbers the
 * rows, and the other columns follow the node's column metadata, with cell values read from the
 * base model's list built under the key "exampleData". While the tab is active, a listener on the
 * section model's property change facade redraws the table whenever "dataColumsAsList" changes.
 * activate and deactivate must be called in pairs so that the listener is not left registered.
 */
package com.calnolio.common.ide.sections.datamodel.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelTableNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class ExampleDataTab extends AbstractIDEDetailPanelTab {

    /**
     * The constructor reference fits TabMetaInfo, so the tab can be created from just a context
     * and a section model.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = ExampleDataTab::new;

    /**
     * Held in a field so that modelChangeListener can tell the same model to refresh after the
     * columns change.
     */
    private final ExampleDataEditorModel editorModel;

    public ExampleDataTab(IDEContext context, IDEDPSectionModel dpSectionModel) {
        super(context, dpSectionModel, UIText.DE("Beispieldaten"));

        editorModel = new ExampleDataEditorModel(
                context,
                dpSectionModel
        );
        ListEditor listEditor = new ListEditor(editorModel);
        // The rows are display data, so adding, removing and moving rows are turned off; insertRow
        // in the model throws in any case.
        listEditor.setAddAndRemoveAvailable(false);
        listEditor.setMoveAvailable(false);

        addRow(listEditor, FormAlignment.WEST);
    }

    /**
     * A single instance is created when the tab is built, so deactivate removes the same object
     * that activate added; a new instance on each call could not be removed.
     */
    private final PropertyChangeListener modelChangeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only a change to the column list alters the column count and labels. The name must
            // match the key that the configuration tab binds its output panel to, spelled exactly
            // as here.
            if (evt.getPropertyName().equals("dataColumsAsList")) {
                editorModel.fireModelChanged();
            }
        }
    };

    @Override
    public void activate() {
        getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener(modelChangeListener);
    }

    @Override
    public void deactivate() {
        getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(modelChangeListener);
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean enableUsable) {
        // this tab is always usable
        return false;
    }

    /**
     * Read-only list model where table column c > 0 shows data index c - 1 of each row, and column
     * 0 shows the row number.
     */
    private static class ExampleDataEditorModel extends AbstractPanelModelListEditorModel<InputDataRow> {

        /**
         * One static right-aligned format, shared by all models, for the number column and for the
         * master column of empty rows.
         */
        private static final LNCellFormat rightCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();

        private final IDEContext context;
        private final JDBCDataModelTableNode tableNode;

        private ExampleDataEditorModel(IDEContext context, IDEDPSectionModel dpSectionModel) {
            super(
                    dpSectionModel,
                    0,
                    "exampleData"
            );

            this.context = context;
            // The cast requires the current node to be a JDBCDataModelTableNode when the model is
            // built; the node is captured once and not read again.
            tableNode = (JDBCDataModelTableNode) dpSectionModel.getCurrentNode();
        }

        @Override
        protected void fireModelChanged() {
            // The override lets the enclosing tab call this method, which the protected member of
            // the superclass in another package would not allow.
            super.fireModelChanged();
        }

        @Override
        public int getColumnCount() {
            // One extra column for the row number, so three metadata columns give four table
            // columns.
            return tableNode.getColumnMetaData().getColumnCount() + 1;
        }

        @NotNull
        @Override
        public Data getColumnLabel(int columnIndex, int columnLabelRowIndex) {

            // There are two header rows: row 0 holds the column name and row 1 the data type; the
            // number column shows "#" only in row 1.
            if (columnIndex == 0) {
                if (columnLabelRowIndex == 1) {
                    return Text.valueOf("#");
                }
                return Text.NIL;
            }

            switch (columnLabelRowIndex) {
                case 0:
                    // Subtracting 1 skips the number column, so table column 1 shows metadata
                    // column 0.
                    return Text.safeValueOf(tableNode.getMetaData(
                            context.getExternalAccessManager().getNodeResolver()
                    ).getColumnName(columnIndex - 1));
                case 1:
                    return tableNode.getMetaData(
                            context.getExternalAccessManager().getNodeResolver()
                    ).getDataType(columnIndex - 1);
                default:
                    // Only label rows 0 and 1 are expected.
                    throw new IllegalArgumentException("snh: invalid columnLabelRowIndex");
            }
        }

        @Override
        public Object getValue(int row, int column) {
            if (column == 0) {
                // Row numbers are shown 1-based, so row index 0 displays 1.
                return row + 1;
            }
            InputDataRow inputDataRow = getList().get(row);
            return inputDataRow.getData(column - 1);
        }

        @Override
        public void setValue(int row, int column, Object value) {
        }

        @Override
        public LNCellFormat getCellFormat(int row, int column) {
            if (column == 0) {
                return rightCellFormat;
            }
            InputDataRow inputDataRow = getList().get(row);
            // The format is chosen from the data type of the cell's own value, not from the column
            // metadata.
            return DataFieldCellFormatFactory.getCellFormat(context, inputDataRow.getData(column - 1).getDataType());
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return rightCellFormat;
        }

        @Override
        public void insertRow(int row, Object value) {
            throw new UnsupportedOperationException();
        }
    }
}
