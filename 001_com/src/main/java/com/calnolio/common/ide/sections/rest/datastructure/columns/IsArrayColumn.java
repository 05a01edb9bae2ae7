/*
 * Table column that toggles whether an entry is an array, showing the marker [] in the cell for
 * arrays and an empty cell otherwise.
 */
package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.sections.rest.datastructure.DataStructureEntryCellTypes;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class IsArrayColumn<T extends IDEDataStructureEntry>
        implements DataStructureColumn<T> {

    /**
     * Static format shared by all instances. The static block gives it a selection editor whose
     * single choice is [] and which allows null, so clearing the cell selects the non-array state.
     */
    private static final LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

    static {
        var arrayMarkerCellEditor = new ListSelectionField(new String[]{"[]"});
        arrayMarkerCellEditor.setNullAllowed(true);
        format.setCellEditor(arrayMarkerCellEditor);
    }

    @Override
    public Object getValue(T rowObject, int side) {
        return toArrayMarker(rowObject.isArray());
    }

    @Override
    public boolean updateRowObject(T rowObject, Object value, int side) {
        // The value must be a String or null, and anything but exactly [] maps to false; an
        // unchanged state returns false so no update is reported.
        if (rowObject.isArray() == isArrayMarker((String) value)) {
            return false;
        }

        rowObject.setIsArray(isArrayMarker((String) value));
        return true;
    }

    @Override
    public LNCellFormat getCellFormat(T rowObject) {
        return format;
    }

    @Override
    public Data getColumnLabel(int index) {
        return UIText.DE("Datentyp");
    }

    @Override
    public LNTableCellType getCellType(T rowObject) {
        return DataStructureEntryCellTypes.OP_IS_ARRAY_CELL_TYPE;
    }

    private static boolean isArrayMarker(String value) {
        return "[]".equals(value);
    }

    /**
     * Inverse of isArrayMarker: true becomes [] and false becomes null, which the cell shows as
     * empty.
     */
    private static String toArrayMarker(boolean isArray) {
        return isArray ? "[]" : null;
    }
}
