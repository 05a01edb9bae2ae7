package com.calnolio.lisa.widgets.field.datafield;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingConstants;

import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.other.Bool;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory}:
 * cell formats and cell types for data values of a type. A format edits with a {@link DataField} of the
 * type (truth values centred, numbers right aligned); cells of the same base type share a cell type, so
 * their values can be copied between them.
 */
public final class DataFieldCellFormatFactory {

	private static final Map<DataType<?>, LNTableCellType> CELL_TYPES = new ConcurrentHashMap<>();

	private DataFieldCellFormatFactory() {
	}

	/**
	 * @return a new editable format for values of the type
	 */
	public static LNCellFormat getCellFormat(UIContext uiContext, DataType<?> dataType) {
		LNCellFormat format = getNonEditableCellFormat(dataType);
		format.setCellEditor(new DataField(uiContext, dataType));
		return format;
	}

	/**
	 * @return a new read-only format for values of the type
	 */
	public static LNCellFormat getNonEditableCellFormat(DataType<?> dataType) {
		LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		DataType<?> base = baseOf(dataType);
		if (base == Bool.TYPE) {
			LNCellFormat checkBox = LNCellFormatFactory.createFormatCheckboxCenter();
			checkBox.setCellEditor(null);
			return checkBox;
		}
		if (base.getCategory() == ParameterCategory.NUMBER) {
			format.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return format;
	}

	/**
	 * @return the cell type of values of the type (the same for all types with the same base type)
	 */
	public static LNTableCellType getCellType(DataType<?> dataType) {
		DataType<?> base = baseOf(dataType);
		if (base == Bool.TYPE) {
			return LNTableCellType.BOOLEAN_CELL_TYPE;
		}
		return CELL_TYPES.computeIfAbsent(base, b -> new LNTableCellType("data:" + b.getEncoderID()));
	}

	/**
	 * @return the cell type of values of the type, for cells edited in the given context (the type alone decides
	 *         it, as for {@link #getCellType(DataType)})
	 */
	public static LNTableCellType getCellType(UIContext uiContext, DataType<?> dataType) {
		return getCellType(dataType);
	}

	/**
	 * @return the cell type of the values of the object's type if it is a data type, else the string type
	 */
	public static LNTableCellType getCellType(Object dataType) {
		return dataType instanceof DataType ? getCellType((DataType<?>) dataType) : LNTableCellType.STRING_CELL_TYPE;
	}

	private static DataType<?> baseOf(DataType<?> dataType) {
		DataType<?> base = dataType.getBaseDataType();
		return base == null ? dataType : base;
	}
}
