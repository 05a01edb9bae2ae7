package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.OutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class for columns that handle output to input mappings.
 */
public abstract class OutputToInputMappingColumn<T extends OutputToInputMapping> implements Column<T> {

	/**
	 * The index is fixed per instance and selects which of the seven cells this column renders;
	 * 0-2 describe the output column, 2-4 the input column branch, 5-6 the fixed value branch.
	 */
	private final int columnIndex;
	private final NodeResolver nodeResolver;
	private final IDEDPSectionModel dpSectionModel;
	private final IDEContext ideContext;
	private final int columnWidth;

	/**
	 * Instantiates a new output to input mapping column.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param nodeResolver
	 *            the node resolver
	 * @param dpSectionModel
	 *            the dp section model
	 * @param ideContext
	 *            the ide context
	 * @param columnWidth
	 *            the column width
	 */
	OutputToInputMappingColumn(int columnIndex, NodeResolver nodeResolver, IDEDPSectionModel dpSectionModel,
			IDEContext ideContext, int columnWidth) {
		this.columnIndex = columnIndex;
		this.nodeResolver = nodeResolver;
		this.dpSectionModel = dpSectionModel;
		this.ideContext = ideContext;
		this.columnWidth = columnWidth;
	}

	@Override
	public Object getValue(T rowObject, int dataDisplayRowIndex) {
		// Columns 3, 4 and 6 return null when their branch is inactive, so the cell shows empty
		// rather than a stale input column or fixed value.
		switch (columnIndex) {
		case 0:
			return rowObject.getOutputColumn();
		case 1:
			return getOutputMetaData().getDataTypeBuilder(rowObject.getOutputColumn());
		case 2:
			return rowObject.isUseInputColumn();
		case 3:
			return rowObject.isUseInputColumn() ? rowObject.getInputColumn() : null;
		case 4:
			if (!rowObject.isUseInputColumn()) {
				return null;
			}
			// Guards the metadata lookup, since an input column may be enabled before a name has
			// been chosen.
			if (rowObject.getInputColumn() == null) {
				return null;
			}
			return getInputMetaData().getDataTypeBuilder(rowObject.getInputColumn());
		case 5:
			return !rowObject.isUseInputColumn();
		case 6:
			if (rowObject.isUseInputColumn()) {
				return null;
			}
			return rowObject.getFixedValue();
		default:
			throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
		}
	}

	@Override
	public boolean updateRowObject(T rowObject, Object value, int dataDisplayRowIndex) {
		boolean retVal = false;
		switch (columnIndex) {
		case 2:
			// A cleared checkbox value is read as unchecked, so the row falls back to the fixed
			// value.
			if (value == null) {
				retVal = rowObject.setUseInputColumn(false);
			} else {
				retVal = rowObject.setUseInputColumn((boolean) value);
			}
			break;
		case 3:
			// The typed text is matched case-insensitively against the combo entries so the stored
			// name keeps the combo's spelling; with no match the name passed on is null.
			retVal = rowObject.setInputColumn(Name.safeValueOf(findMatchingComboItem(String.valueOf(value))));
			break;
		// Column 5 is the inverse of column 2, so both checkboxes write the same flag and can
		// never both be checked.
		case 5:
			if (value == null) {
				retVal = rowObject.setUseInputColumn(false);
			} else {
				retVal = rowObject.setUseInputColumn(!(boolean) value);
			}
			break;
		case 6:
			// The entered value is passed through the output column's user-defined type so the
			// stored fixed value conforms to that type; the cast assumes the editor supplies Data.
			final UserDefinedDataType outputColumnDataType = (UserDefinedDataType) getOutputMetaData()
					.getDataTypeBuilder(rowObject.getOutputColumn()).getUserDefinedDataType(this.nodeResolver);
			retVal = rowObject.setFixedValue(outputColumnDataType.accept((Data) value));
			break;
		// Read-only columns 0, 1 and 4 fall through here and report no change.
		default:
		}
		return retVal;
	}

	@Override
	public LNCellFormat getCellFormat(T rowObject) {
		switch (columnIndex) {
		case 0:
		case 1:
		case 4:
			return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		case 2:
		case 5:
			return LNCellFormatFactory.createFormatCheckboxCenter();
		case 3:
			// A null format for an inactive branch leaves that cell without an editor.
			return rowObject.isUseInputColumn() ? getInputFormat() : null;
		case 6:
			return rowObject.isUseInputColumn() ? null : getValueFormat(rowObject);
		default:
			throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
		}
	}

	/**
	 * Gets the column index.
	 *
	 * @return the column index
	 */
	int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * Gets the input cell format.
	 *
	 * @return the input cell format
	 */
	protected abstract LNCellFormat getInputFormat();

	/**
	 * Gets the value cell format for the given mapping. The default
	 * implementation uses the {@link DataFieldCellFormatFactory} to get a
	 * fitting cell format.
	 *
	 * @param mapping
	 *            the mapping for which the value cell format should be created
	 * @return the value cell format
	 */
	protected LNCellFormat getValueFormat(OutputToInputMapping mapping) {
		// The format is cloned because the factory may hand out shared instances that must not be
		// altered per cell.
		return DataFieldCellFormatFactory.getCellFormat(ideContext, mapping.getFixedValue().getDataType())
				.cloneFormat();
	}

	/**
	 * Gets the column label name for the output column.
	 *
	 * @return the column label name
	 */
	@NotNull
	protected abstract Data getOutputColumnLabelName();

	/**
	 * Gets the column label name for the input column, e.g. "Eingabespalte
	 * übernehmen".
	 *
	 * @return the column label name
	 */
	@NotNull
	protected Data getInputColumnLabelName() {
		return UIText.DE("Eingabespalte \u00fcbernehmen");
	}

	@Override
	@NotNull
	public Data getColumnLabel(int headerRowIndex) {
		// Header row 0 holds group titles only on columns 0, 2 and 5, which are spanned across
		// their neighbours; any other column asked for row 0 throws.
		switch (headerRowIndex) {
		case 0:
			switch (columnIndex) {
			case 0:
				return getOutputColumnLabelName();
			case 2:
				return getInputColumnLabelName();
			case 5:
				return UIText.DE("Wert festlegen");
			default:
				throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
			}
		case 1:
			switch (columnIndex) {
			case 0:
			case 3:
				return UIText.DE("Name");
			case 1:
			case 4:
				return UIText.DE("Datentyp");
			case 2:
			case 5:
				return Text.NIL;
			case 6:
				return UIText.DE("Wert");
			default:
				throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
			}
		default:
			throw new IllegalArgumentException("invalid columnLabelRowIndex: " + headerRowIndex + "!");
		}
	}

	@Override
	public LNTableCellType getCellType(T rowObject) {
		if (columnIndex == 6) {
			return DataFieldCellFormatFactory.getCellType(rowObject.getFixedValue().getDataType());
		} else if (columnIndex == 2 || columnIndex == 5) {
			return LNTableCellType.BOOLEAN_CELL_TYPE;
		} else if (columnIndex == 3) {
			return LNTableCellType.STRING_CELL_TYPE;
		}
		// Read-only columns report no cell type.
		return null;
	}

	/**
	 * Gets the ide context.
	 *
	 * @return the ide context
	 */
	protected IDEContext getIDEContext() {
		return ideContext;
	}

	/**
	 * Gets the dp section model.
	 *
	 * @return the dp section model
	 */
	protected IDEDPSectionModel getDPSectionModel() {
		return this.dpSectionModel;
	}

	/**
	 * Gets the input meta data.
	 *
	 * @return the input meta data
	 */
	protected ColumnMetaData getInputMetaData() {
		return (ColumnMetaData) this.dpSectionModel.get("transformerInputMetaData");
	}

	/**
	 * Gets the output meta data.
	 *
	 * @return the output meta data
	 */
	protected ColumnMetaData getOutputMetaData() {
		return (ColumnMetaData) this.dpSectionModel.get("outputMetaData");
	}

	/**
	 * Find the matching input column combo item.
	 *
	 * @param inputColumnName
	 *            the input column name to match
	 * @return the matching combo item value or {@code null} if none exists
	 */
	private String findMatchingComboItem(String inputColumnName) {
		// Only a ListSelectionField editor is supported; another editor type fails the cast.
		ListSelectionField selectionField = (ListSelectionField) getInputFormat().getCellEditor();
		if (selectionField == null) {
			return null;
		}
		LNComboBoxModel comboBoxModel = selectionField.getLNComboBoxModel();
		for (int i = 0; i < comboBoxModel.getSize(); i++) {
			String elementAt = (String) comboBoxModel.getElementAt(i);
			// The first entry matching ignoring case wins, so entries differing only in case
			// resolve to the earlier one.
			if (elementAt.equalsIgnoreCase(inputColumnName)) {
				return elementAt;
			}
		}
		return null;
	}

}
