/*
 * Table column that shows and edits the name of a data structure entry. Incoming cell values are
 * turned into a Name by convertToName before updateRowObject writes them back. One cell format,
 * built in the constructor, serves every row.
 */
package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

public class NameColumn<T extends IDEDataStructureEntry> implements
		DataStructureColumn<T> {

	/**
	 * A single instance, returned by getCellFormat for every row.
	 */
	private final LNCellFormat cellFormat;

	public NameColumn(IDEContext context) {
		this(context, false);
	}

	public NameColumn(IDEContext context, boolean disableEditor) {
		// Get the cell format
		this.cellFormat = DataFieldCellFormatFactory.getCellFormat(context,
				(DataType) Name.TYPE).cloneFormat();
		// The editor is cleared on the cloned format rather than on the one the factory returned;
		// the constant list model passes true here.
		if (disableEditor) {
			this.cellFormat.setCellEditor(null);
		}
	}

	/**
	 * Maps any cell value to a Name and never returns null: Data is converted through Name.TYPE,
	 * null becomes NIL, and anything else is parsed from its toString, with NIL on
	 * InvalidDataException.
	 */
	public static Name convertToName(Object object) {
		if (object instanceof Data) {
			return (Name) Name.TYPE.convert((Data) object);
		}
		else if (object == null) {
			return Name.NIL;
		}
		else {
			try {
				return Name.tryValueOf(object.toString());
			}
			catch (InvalidDataException e) {
				return Name.NIL;
			}
		}
	}

	@Override
	public Object getValue(T rowObject, int rowIndex) {
		return rowObject.getName();
	}

	@Override
	public boolean updateRowObject(T rowObject, Object value, int rowIndex) {
		Name newName = convertToName(value);
		// NIL results and unchanged names both return false, so an unparsable entry leaves the row
		// as it was.
		if (!newName.isNIL() && !rowObject.getName().equals(newName)) {
			rowObject.setName(newName);
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public LNCellFormat getCellFormat(T rowObject) {
		return this.cellFormat;
	}

	@Override
	public Data getColumnLabel(int index) {
		return UIText.DE("Name");
	}

	@Override
	public LNTableCellType getCellType(T dataObject) {
		return DataFieldCellFormatFactory
				.getCellType((DataType) Name.TYPE);
	}

}
