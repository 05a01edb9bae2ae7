package com.calnolio.common.dom.script.sections.pipeline.transformers.rowtocolumntransformer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DataTypeTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer.RowToColumnBaseColumnContainer;
import com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer.RowToColumnTargetColumnContainer;
import com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer.RowToColumnTransformerElement.RowToColumnTransformerEditController;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * List editor over the target columns of the row-to-column transformer: the key value (master
 * column, edited as a value of the key base column's type), the name and data type of the target
 * column, and whether the sign of numeric values is inverted. The list under "targetColumns" is the
 * live list of the element, so every change is made in it and then set again to report it.
 */
class TargetColumnListModel extends AbstractPanelModelListEditorModel<RowToColumnTargetColumnContainer> {

	private static final int KEY_COL = 0;
	private static final int COLUMN_NAME_COL = 1;
	private static final int DATA_TYPE_COL = 2;
	private static final int INVERT_VALUE_COL = 3;

	private final DOMUIContext context;
	private final DOMDPSectionModel model;

	private final LNCellFormat columnNameFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat dataTypeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

	TargetColumnListModel(DOMUIContext context, DOMDPSectionModel model) {
		// The key type follows the key base column, so a change of it refreshes the editor too.
		super(model, KEY_COL, 4, LNTableCellType.STRING_CELL_TYPE, RowToColumnTransformerEditController.TARGET_COLUMNS,
				RowToColumnTransformerEditController.KEY_BASE_COLUMN_DATA_TYPE);
		this.context = context;
		this.model = model;
		columnNameFormat.setCellEditor(new StringField());
	}

	/**
	 * Sets the field the data types of the target columns are chosen with.
	 */
	void setDataTypeSelectionField(DataTypeTreeSelectionField dataTypeSelectionField) {
		dataTypeFormat.setCellEditor(dataTypeSelectionField);
	}

	/**
	 * Keys can only be entered once a key column is chosen, and each key only once.
	 */
	@Override
	public boolean isMasterColumnValueInsertable(Object value) {
		UserDefinedDataType keyDataType = getKeyDataType();
		if (keyDataType == null) {
			return false;
		}
		Data keyValue = toKeyValue(keyDataType, value);
		if (keyValue == null || keyValue.isNIL()) {
			return false;
		}
		for (RowToColumnTargetColumnContainer container : getList()) {
			if (keyValue.equals(container.getKeyValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A new target column is named like its key and takes the type of the value base column (VarChar
	 * while none is chosen).
	 */
	@Override
	public void insertRow(int row, Object value) {
		UserDefinedDataType keyDataType = getKeyDataType();
		if (keyDataType == null) {
			return;
		}
		Data keyValue = toKeyValue(keyDataType, value);
		if (keyValue == null) {
			return;
		}
		RowToColumnTargetColumnContainer container = new RowToColumnTargetColumnContainer(keyValue);
		container.setColumnName(DataUtil.format(keyValue));
		container.setDataTypeBuilder(getDefaultDataTypeBuilder());
		getList().add(row, container);
		changed();
	}

	@Override
	public Object getValue(int row, int column) {
		RowToColumnTargetColumnContainer container = getList().get(row);
		switch (column) {
			case KEY_COL: {
				UserDefinedDataType keyDataType = getKeyDataType();
				Data keyValue = container.getKeyValue();
				if (keyValue == null) {
					return null;
				}
				return keyDataType == null ? DataUtil.format(keyValue)
						: DataTypeCellFormatFactory.getDisplayableObjectForDataType(keyDataType, DataUtil.getJavaObject(keyValue));
			}
			case COLUMN_NAME_COL:
				return container.getColumnName();
			case DATA_TYPE_COL:
				return container.getDataTypeBuilder();
			case INVERT_VALUE_COL:
				return container.isInvertValue();
			default:
				throw new IllegalArgumentException("invalid column index: " + column);
		}
	}

	@Override
	public void setValue(int row, int column, Object value) {
		RowToColumnTargetColumnContainer container = getList().get(row);
		switch (column) {
			case KEY_COL: {
				UserDefinedDataType keyDataType = getKeyDataType();
				if (keyDataType != null) {
					container.setKeyValue(toKeyValue(keyDataType, value));
				}
				break;
			}
			case COLUMN_NAME_COL:
				container.setColumnName(StringUtil.isEmpty((String) value) ? null : ((String) value).trim());
				break;
			case DATA_TYPE_COL:
				// Anything else than a data type (e.g. pasted text) leaves the type unchanged.
				if (value instanceof DataTypeBuilder) {
					container.setDataTypeBuilder((DataTypeBuilder) value);
				}
				break;
			case INVERT_VALUE_COL:
				container.setInvertValue(isNumeric(container) && Boolean.TRUE.equals(value));
				break;
			default:
				throw new IllegalArgumentException("invalid column index: " + column);
		}
		changed();
	}

	@Override
	public void removeRows(List<Integer> rows) {
		List<RowToColumnTargetColumnContainer> list = getList();
		rows.stream().sorted((a, b) -> Integer.compare(b, a)).forEach(row -> {
			if (row >= 0 && row < list.size()) {
				list.remove((int) row);
			}
		});
		changed();
	}

	@Override
	public void moveRow(int from, int to) {
		List<RowToColumnTargetColumnContainer> list = getList();
		list.add(to, list.remove(from));
		changed();
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column) {
		switch (column) {
			case KEY_COL:
				return getKeyFormat(false);
			case COLUMN_NAME_COL:
				return columnNameFormat;
			case DATA_TYPE_COL:
				return dataTypeFormat;
			case INVERT_VALUE_COL:
				// Only numeric columns can have their sign inverted.
				return isNumeric(getList().get(row)) ? LNCellFormatFactory.FORMAT_CHECKBOX_CENTER : null;
			default:
				throw new IllegalArgumentException("invalid column index: " + column);
		}
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return getKeyDataType() == null ? NO_CELL_EDITOR_CELL_FORMAT : getKeyFormat(true);
	}

	@Override
	public LNTableCellType getCellType(int row, int column) {
		switch (column) {
			case KEY_COL:
				return DataTypeCellFormatFactory.getCellTypeFromDataType(getKeyDataType());
			case COLUMN_NAME_COL:
				return LNTableCellType.STRING_CELL_TYPE;
			case DATA_TYPE_COL:
				return LNTableCellType.DATA_TYPE_BUILDER_CELL_TYPE;
			case INVERT_VALUE_COL:
				return LNTableCellType.BOOLEAN_CELL_TYPE;
			default:
				throw new IllegalArgumentException("invalid column index: " + column);
		}
	}

	@NotNull
	@Override
	public Data getColumnLabel(int column, int labelRow) {
		switch (column) {
			case KEY_COL:
				return UIText.DE("Schlüssel");
			case COLUMN_NAME_COL:
				return UIText.DE("Spaltenname");
			case DATA_TYPE_COL:
				return UIText.DE("Datentyp");
			case INVERT_VALUE_COL:
				return UIText.DE("Vorzeichen umkehren");
			default:
				throw new IllegalArgumentException("invalid column index: " + column);
		}
	}

	private LNCellFormat getKeyFormat(boolean isMasterColumnInEmptyRow) {
		return DataTypeCellFormatFactory.getCellFormatForDataType(context, getKeyDataType(), isMasterColumnInEmptyRow);
	}

	/**
	 * @return the type of the key base column, null while no key column is chosen
	 */
	@Nullable
	private UserDefinedDataType getKeyDataType() {
		DataTypeBuilder keyDataTypeBuilder = (DataTypeBuilder) model.get(RowToColumnTransformerEditController.KEY_BASE_COLUMN_DATA_TYPE);
		return keyDataTypeBuilder == null ? null : keyDataTypeBuilder.getDataType();
	}

	@Nullable
	private static Data toKeyValue(UserDefinedDataType keyDataType, Object value) {
		if (value == null) {
			return null;
		}
		return DataUtil.convertValue(keyDataType, DataTypeCellFormatFactory.getJavaObjectFromCell(keyDataType, value));
	}

	private DataTypeBuilder getDefaultDataTypeBuilder() {
		Object baseColumns = model.get(RowToColumnTransformerEditController.BASE_COLUMNS);
		ColumnMetaData inputMetaData = (ColumnMetaData) model.get("inputData");
		if (baseColumns instanceof List && inputMetaData != null) {
			for (Object baseColumn : (List<?>) baseColumns) {
				RowToColumnBaseColumnContainer container = (RowToColumnBaseColumnContainer) baseColumn;
				if (container.getBaseColumnKey() == RowToColumnBaseColumnContainer.Key.VALUE_COLUMN
						&& container.getColumnName() != null && inputMetaData.containsColumnName(container.getColumnName())) {
					return inputMetaData.getDataTypeBuilder(container.getColumnName());
				}
			}
		}
		return StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
	}

	private static boolean isNumeric(RowToColumnTargetColumnContainer container) {
		return container.getDataTypeBuilder() != null && container.getDataTypeBuilder().getDataType().NIL() instanceof NumericData;
	}

	private void changed() {
		setList(getList());
		fireModelChanged();
	}
}
