package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.datastructure.RQLDataStructureNode;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;

/**
 * Column to display and edit the example data of a data structure entry.
 *
 * @param <T> the data structure entry type, must be a subtype of
 *        {@link IDEDataStructureEntry}
 */
public class ExampleColumn<T extends IDEDataStructureEntry>
        implements DataStructureColumn<T> {
    /**
     * The standard cell format for a cell in this column, most Cell attributes in it are set by a
     * call to DataFieldCellFormatFactory.getCellFormat(IDEContext, DataType)
     */
    private final LNCellFormat cellFormat;
    /**
     * Needed to resolve the type source when checking whether an example applies.
     */
    private final IDEContext context;

    /**
     * Creates a column to display and edit the example data of a data structure entry.
     *
     * @param context the IDEContext
     */
    public ExampleColumn(IDEContext context) {
        this.context = context;
        cellFormat = DataFieldCellFormatFactory.getCellFormat(context, (DataType) VarChar.TYPE);
    }

    @Override
    public Object getValue(T rowObject, int side) {
        // Entries typed by an RQL data structure, or with no type builder, show no example.
        return isExampleApplicable(rowObject) ? rowObject.getExampleData() : null;
    }

    @Override
    public boolean updateRowObject(T rowObject, Object value, int side) {
        // Edits on rows where no example applies are rejected.
        if (!isExampleApplicable(rowObject)) {
            return false;
        }

        VarChar newExample;
        // Data values are converted to VarChar, null becomes VarChar.NIL, and anything else goes
        // through toString.
        if (value instanceof Data) {
            newExample = (VarChar) VarChar.TYPE.convert((Data) value);
        } else if (value == null) {
            newExample = VarChar.NIL;
        } else {
            newExample = VarChar.valueOf(value.toString());
        }

        // An unchanged example returns false, so no update is reported.
        if (rowObject.getExampleData().equals(newExample)) {
            return false;
        }

        rowObject.setExample(newExample);
        return true;
    }

    @Override
    public LNCellFormat getCellFormat(T rowObject) {
        // A null format marks the cell as not editable or displayable for this row.
        return isExampleApplicable(rowObject) ? cellFormat : null;
    }

    @Override
    public Data getColumnLabel(int index) {
        return UIText.DE("Beispiel");
    }

    @Override
    public LNTableCellType getCellType(T rowObject) {
        return DataFieldCellFormatFactory.getCellType((DataType) VarChar.TYPE);
    }

    /**
     * False when the type builder is null or its source resolves to an RQLDataStructureNode.
     */
    private boolean isExampleApplicable(T rowObject) {
        RepositoryTypeBuilder builder = rowObject.getTypeBuilder();
        return builder != null && !(builder
            .getTypeSource(context.getExternalAccessManager().getNodeResolver()) instanceof RQLDataStructureNode);
    }
}
