/*
 * Edits the target column list under TARGET_COLUMNS in the section model as a four-column table:
 * key, column name, data type and invert flag. Every key, whether checked for insertion, inserted
 * or edited, passes through toKeyValue, which converts it to the data type currently held under
 * KEY_BASE_COLUMN_DATA_TYPE. Each insert or cell edit ends with fireModelChanged. The data type
 * column gets its editor only through setDataTypeSelectionField, so that call must come before the
 * column is edited.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.rowtocolumntransformer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer.RowToColumnTargetColumnContainer;
import com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer.RowToColumnTransformerElement.RowToColumnTransformerEditController;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

/**
 * Target columns of the row-to-column transformer: the key value a row must carry (master column,
 * typed in the key column's data type), the name and data type of the column it becomes, and
 * whether a numeric value is inverted.
 */
class TargetColumnListModel extends AbstractPanelModelListEditorModel<RowToColumnTargetColumnContainer> {

	/**
	 * Each column gets its own copy of the shared format, because cell editors are set on these
	 * copies.
	 */
	private final LNCellFormat keyFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat columnNameFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat dataTypeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat invertFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final DOMDPSectionModel model;

	TargetColumnListModel(final DOMUIContext context, final DOMDPSectionModel model) {
		// Master column 0 and four columns; the indexes 0 to 3 match the switch cases of getValue,
		// setValue, getCellFormat and getColumnLabel.
		super(model, 0, 4, LNTableCellType.NO_COPY_PASTE_SUPPORTED, RowToColumnTransformerEditController.TARGET_COLUMNS,
				RowToColumnTransformerEditController.KEY_BASE_COLUMN_DATA_TYPE);
		this.model = model;
		keyFormat.setCellEditor(new StringField());
		columnNameFormat.setCellEditor(new StringField());
	}

	/**
	 * Until this is called the data type column's format has no editor; getCellFormat hands out
	 * the same format object either way.
	 */
	void setDataTypeSelectionField(final LNCellEditor dataTypeSelectionField) {
		dataTypeFormat.setCellEditor(dataTypeSelectionField);
	}

	/**
	 * A key can be entered once a key column is chosen and the text converts to its data type.
	 */
	@Override
	public boolean isMasterColumnValueInsertable(final Object masterColValue) {
		// False when no key column type is set, when the value is null or when it does not
		// convert.
		return toKeyValue(masterColValue) != null;
	}

	@Override
	public void insertRow(final int index, final Object entry) {
		// Works on a copy and then sets it, so the model sees a new list; Math.min clamps the
		// index, e.g. index 7 with 3 rows inserts at position 3.
		final List<RowToColumnTargetColumnContainer> list = new ArrayList<>(getList());
		// The key is converted again here and is null if conversion fails.
		list.add(Math.min(index, list.size()), new RowToColumnTargetColumnContainer(toKeyValue(entry)));
		setList(list);
		fireModelChanged();
	}

	@Override
	public Object getValue(final int row, final int col) {
		final RowToColumnTargetColumnContainer c = getList().get(row);
		switch (col) {
			case 0:
				return c.getKeyValue();
			case 1:
				return c.getColumnName();
			case 2:
				return c.getDataTypeBuilder();
			case 3:
				// The primitive flag is wrapped as a Bool, the type setValue expects back for this
				// column.
				return Bool.valueOf(c.isInvertValue());
			default:
				throw new IllegalArgumentException("invalid column index: " + col);
		}
	}

	@Override
	public void setValue(final int row, final int col, final Object value) {
		final RowToColumnTargetColumnContainer c = getList().get(row);
		switch (col) {
			case 0:
				// Text that does not convert to the key type stores a null key.
				c.setKeyValue(toKeyValue(value));
				break;
			case 1:
				// Any non-null value is stored as its String.valueOf text; null clears the name.
				c.setColumnName(value == null ? null : String.valueOf(value));
				break;
			case 2:
				c.setDataTypeBuilder((DataTypeBuilder) value);
				break;
			case 3:
				// Anything other than a Bool, including null, clears the flag.
				c.setInvertValue(value instanceof Bool && ((Bool) value).booleanValue());
				break;
			default:
				throw new IllegalArgumentException("invalid column index: " + col);
		}
		fireModelChanged();
	}

	@Override
	public LNCellFormat getCellFormat(final int row, final int col) {
		switch (col) {
			case 0:
				return keyFormat;
			case 1:
				return columnNameFormat;
			case 2:
				return dataTypeFormat;
			case 3:
				return invertFormat;
			default:
				throw new IllegalArgumentException("invalid column index: " + col);
		}
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return keyFormat;
	}

	@Override
	public LNTableCellType getCellType(final int row, final int col) {
		// Only the key column is excluded from copy and paste; the others are treated as string
		// cells.
		return col == 0 ? LNTableCellType.NO_COPY_PASTE_SUPPORTED : LNTableCellType.STRING_CELL_TYPE;
	}

	@Override
	@NotNull
	public Data getColumnLabel(final int colNo, final int colCount) {
		switch (colNo) {
			case 0:
				return UIText.DE("Schlüssel");
			case 1:
				return UIText.DE("Spaltenname");
			case 2:
				return UIText.DE("Datentyp");
			case 3:
				return UIText.DE("Vorzeichen umkehren");
			default:
				throw new IllegalArgumentException("invalid column index: " + colNo);
		}
	}

	/**
	 * The entered key in the data type of the key column, or null without key column or when the
	 * text does not convert.
	 */
	private Data toKeyValue(final Object value) {
		// The key type is read on every call, so a change of key column affects later conversions
		// but not keys already stored.
		final DataTypeBuilder keyBuilder = (DataTypeBuilder) model.get(RowToColumnTransformerEditController.KEY_BASE_COLUMN_DATA_TYPE);
		if (keyBuilder == null || value == null) {
			return null;
		}
		// A Data value is passed to accept of the key type; anything else is converted from its
		// text, e.g. the input 42 goes in as "42".
		return value instanceof Data ? keyBuilder.getDataType().accept((Data) value)
				: DataUtil.convertValue(keyBuilder.getDataType(), String.valueOf(value));
	}
}
