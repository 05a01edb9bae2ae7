package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * This column displays and edits the description of a {@link IDEDataStructureEntry}.
 *
 * @param <T> The type of the data structure entry, must be a subtype of
 *        {@link IDEDataStructureEntry}
 * @see IDEDataStructureEntry#getDescription()
 */
public class DescriptionColumn<T extends IDEDataStructureEntry>
        implements DataStructureColumn<T> {

    /**
     * Created once per column and shared by all rows.
     */
    private final LNCellFormat cellFormat;

    /**
     * Creates an editable DescriptionColumn.
     *
     * @param ctx the IDEContext
     */
    public DescriptionColumn(IDEContext ctx) {
        this(ctx, false);
    }

    /**
     * Creates a DescriptionColumn.
     *
     * @param ctx the IDEContext
     * @param readOnly whether the column is read only or editable
     */
    public DescriptionColumn(IDEContext ctx, boolean readOnly) {
        // The format is cloned so that removing the editor does not alter the format the factory
        // hands out.
        cellFormat = DataFieldCellFormatFactory.getCellFormat(ctx, (DataType) Text.TYPE).cloneFormat();
        if (readOnly) {
            cellFormat.setCellEditor(null);
        }
    }

    @Override
    public Object getValue(T rowObject, int side) {
        return rowObject.getDescription();
    }

    @Override
    public boolean updateRowObject(T rowObject, Object value, int side) {
        // Values that are not Text are ignored, and so is an unchanged description; both return
        // false.
        if (!(value instanceof Text) || rowObject.getDescription().equals(value)) {
            return false;
        }

        rowObject.setDescription((Text) value);
        return true;
    }

    @Override
    public LNCellFormat getCellFormat(T rowObject) {
        return cellFormat;
    }

    @Override
    public Data getColumnLabel(int index) {
        return UIText.DE("Beschreibung");
    }

    @Override
    public LNTableCellType getCellType(T rowObject) {
        return DataFieldCellFormatFactory.getCellType((DataType) Text.TYPE);
    }
}
