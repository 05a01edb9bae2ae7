package com.calnolio.lisa.datawrapper.data;

import javax.swing.SwingConstants;

import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.UserDefinedDataType;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory}.
 * <p>
 * Table cells for values of a data type: the cell format (with an editor for the type, see
 * {@link DataFieldCellFormatFactory}), the cell type for copy and paste, and the conversion between the Java value
 * a model keeps ({@link DataUtil#getJavaObject}) and the value the cell shows and edits (a data value of the type).
 */
public final class DataTypeCellFormatFactory {

	/** Left aligned text, edited in a text field. */
	public static final LNCellFormat STRING_FORMAT_LEFT = createStringFormatLeft();

	/** A centred check box for Boolean (or Bool) values. */
	public static final LNCellFormat BOOLEAN_FORMAT = LNCellFormatFactory.createFormatCheckboxCenter();

	private DataTypeCellFormatFactory() {
	}

	private static LNCellFormat createStringFormatLeft() {
		LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		format.setCellEditor(new StringField());
		return format;
	}

	/**
	 * @param alwaysShowAsNumeric whether the values are right aligned like numbers whatever the type (numbers are
	 *            always)
	 * @return a new format editing values of the type
	 */
	public static LNCellFormat getCellFormatForDataType(UIContext uiContext, UserDefinedDataType<?> dataType,
			boolean alwaysShowAsNumeric) {
		if (dataType == null) {
			return STRING_FORMAT_LEFT.cloneFormat();
		}
		LNCellFormat format = DataFieldCellFormatFactory.getCellFormat(uiContext, dataType);
		if (alwaysShowAsNumeric && format.getHorizontalAlignment() == SwingConstants.LEFT) {
			format.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return format;
	}

	/** @return a new format editing values of the type of {@code data} */
	public static LNCellFormat getCellFormatForData(UIContext uiContext, Data<?> data, boolean alwaysShowAsNumeric) {
		return getCellFormatForDataType(uiContext, UserDefinedDataType.valueOf((DataType) data.getDataType()),
				alwaysShowAsNumeric);
	}

	/** @return the cell type of values of the type (values of types with the same base type can be copied) */
	public static LNTableCellType getCellTypeFromDataType(UserDefinedDataType<?> dataType) {
		return dataType == null ? LNTableCellType.STRING_CELL_TYPE : DataFieldCellFormatFactory.getCellType(dataType);
	}

	/**
	 * @param javaObject a value as models keep it (a plain Java value or a data value)
	 * @return the value a cell of the type shows: a data value of the type (NIL for null)
	 */
	@SuppressWarnings("rawtypes")
	public static Object getDisplayableObjectForDataType(UserDefinedDataType dataType, Object javaObject) {
		if (dataType == null) {
			return javaObject;
		}
		return DataUtil.convertValue(dataType, javaObject);
	}

	/**
	 * @param cellValue the value a cell of the type holds (a data value, or text or a Boolean an editor gave)
	 * @return the value as models keep it: a plain Java value ({@link DataUtil#getJavaObject}); null for empty
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object getJavaObjectFromCell(UserDefinedDataType dataType, Object cellValue) {
		if (cellValue == null) {
			return null;
		}
		Data data = cellValue instanceof Data && dataType == null ? (Data) cellValue
				: dataType == null ? null : DataFieldUtil.convertToData(dataType, cellValue);
		return data == null ? cellValue : DataUtil.getJavaObject(data);
	}
}
