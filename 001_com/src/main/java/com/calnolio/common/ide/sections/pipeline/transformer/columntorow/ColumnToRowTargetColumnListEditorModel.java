/*
 * Drives the fixed-size list editor for a column-to-row transformer's target columns, where each
 * row is a ColumnToRowTargetColumnContainer with a key role, identifier, name and data type. Rows
 * cannot be created from here, since createNewRowObject throws, and the editing happens in the
 * identifier, name and type cells. The identifier and name columns read the current list from the
 * section model entry "columnToRowTargetColumnList" and refuse any edit whose value is already
 * used by some row, including the row being edited. The base-column editor reads the same list to
 * find the KEY_COLUMN target.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.columntorow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.columntorow.ColumnToRowTargetColumnContainer;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataTypeColumn;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataValueColumn;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Table model for list editor of target columns in a {@link ColumnToRowTransformerNodeTab}
 *
 * @see ColumnToRowTargetColumnContainer
 */
public class ColumnToRowTargetColumnListEditorModel extends AbstractIDEListEditorModel<ColumnToRowTargetColumnContainer> {

    public ColumnToRowTargetColumnListEditorModel(IDEContext context, IDEDPSectionModel model) {
        // The first column is the read-only key role; the data type column lets the user pick a
        // static data type for the current node.
        super(context, model, "columnToRowTargetColumnList", 0,
                new TargetKeyColumn(), new IdentifierColumn(context, model), new NameColumn(context, model),
                new DefaultDataTypeColumn<>(context, model.getCurrentNode(),
                        IDEReferenceCellEditor.ReferenceType.STATIC_DATA_TYPE));
    }

    @Override
    protected ColumnToRowTargetColumnContainer createNewRowObject(int i, Object masterCellValue) {
        // Target rows cannot be added by the user; the tab also turns off add and remove in this
        // editor.
        throw new UnsupportedOperationException();
    }

    @Override
    protected ColumnToRowTargetColumnContainer createCopy(ColumnToRowTargetColumnContainer container) {
        return new ColumnToRowTargetColumnContainer(container);
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    }

    /**
     * {@link Column} implementation to display values in "targetKey" column.
     */
    private static class TargetKeyColumn implements Column<ColumnToRowTargetColumnContainer> {

        @Override
        public Object getValue(ColumnToRowTargetColumnContainer rowObject, int rowIndex) {
            // Shows the readable name of the row's key role, such as which target is the
            // KEY_COLUMN.
            return rowObject.getTargetColumnKey().getDisplayableName();
        }

        @Override
        public boolean updateRowObject(ColumnToRowTargetColumnContainer rowObject, Object value, int rowIndex) {
            // not editable
            return false;
        }

        @Override
        public LNCellFormat getCellFormat(ColumnToRowTargetColumnContainer rowObject) {
            return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        }

        @Override
        public @NotNull Data getColumnLabel(int colIndex) {
            // Empty label, so the role column has no heading text.
            return Text.NIL;
        }

        @Override
        public LNTableCellType getCellType(ColumnToRowTargetColumnContainer rowObject) {
            return LNTableCellType.STRING_CELL_TYPE;
        }
    }

    /**
     * {@link Column} implementation to display and edit values in "identifier" column.
     */
    private static class IdentifierColumn extends DefaultDataValueColumn<ColumnToRowTargetColumnContainer, Identifier> {

        private final IDEDPSectionModel model;

        public IdentifierColumn(IDEContext context, IDEDPSectionModel model) {
            super(context, Identifier.TYPE,
                    ColumnToRowTargetColumnContainer::getColumnIdentifier,
                    ColumnToRowTargetColumnContainer::setColumnIdentifier,
                    (locale) -> UIText.DE("Bezeichner"));

            this.model = model;
        }

        @Override
        public boolean updateRowObject(ColumnToRowTargetColumnContainer rowObject, Object value, int rowIndex) {
            // only modify, if there is no other column name with the modified identifier
            boolean identifierUnique =
                    getTargetColumns().stream()
                            .noneMatch(
                                    (tCol) -> tCol.getColumnIdentifier().equals(DataFieldUtil.convertToData(
                                            UserDefinedDataType.valueOf(Identifier.TYPE),
                                            value
                                    ))
                            );

            // Short-circuit: the parent update, which writes through setColumnIdentifier, only
            // runs when no row already has the identifier.
            return identifierUnique && super.updateRowObject(rowObject, value, rowIndex);
        }

        private List<ColumnToRowTargetColumnContainer> getTargetColumns() {
            return (List<ColumnToRowTargetColumnContainer>) model.get(
                    "columnToRowTargetColumnList");
        }
    }

    private static class NameColumn implements Column<ColumnToRowTargetColumnContainer> {

        private final LNCellFormat cellFormat;

        private final IDEDPSectionModel model;

        private NameColumn(IDEContext context, IDEDPSectionModel model) {
            this.cellFormat = DataFieldCellFormatFactory.getCellFormat(context, Name.TYPE);
            this.model = model;
        }

        @Override
        public Object getValue(ColumnToRowTargetColumnContainer rowObject, int rowIndex) {
            return rowObject.getColumnName();
        }

        @Override
        public boolean updateRowObject(ColumnToRowTargetColumnContainer rowObject, Object value, int rowIndex) {
            Name newName;

            // Normalises the input to a Name: null becomes NIL, Data is converted, and other
            // objects are parsed from their string form, with parse failures turning into NIL.
            if (value == null) {
                newName = Name.NIL;
            } else if (value instanceof Data) {
                newName = Name.TYPE.convert((Data) value);
            } else {
                try {
                    newName = Name.tryValueOf(String.valueOf(value));
                } catch (InvalidDataException e) {
                    newName = Name.NIL;
                }
            }

            Name columnName = Name.valueOf(newName);

            try {
                // check if name is already used
                if (getTargetColumns().stream().anyMatch((tCol) -> tCol.getColumnName().equals(columnName))) {
                    return false;
                }
            } catch (InvalidDataException e) {
                throw e;
            }

            // Stores newName instead of the columnName used for the duplicate check.
            rowObject.setColumnName(newName);

            return true;
        }

        @Override
        public LNCellFormat getCellFormat(ColumnToRowTargetColumnContainer rowObject) {
            return cellFormat;
        }

        @Override
        public Data getColumnLabel(int colIndex) {
            return UIText.DE("Name");
        }

        @Override
        public LNTableCellType getCellType(ColumnToRowTargetColumnContainer rowObject) {
            return DataFieldCellFormatFactory.getCellType(Name.TYPE);
        }

        private List<ColumnToRowTargetColumnContainer> getTargetColumns() {
            return (List<ColumnToRowTargetColumnContainer>) model.get(
                    "columnToRowTargetColumnList");
        }
    }
}
