/*
 * Builds the list editor model for rows that map output columns to input columns. Each row fills
 * its output column either from an input column or from a fixed value, chosen by the single
 * isUseInputColumn flag. Two checkbox columns edit that one flag in opposite directions. The input
 * name, input type and fixed value columns blank themselves or change format depending on the
 * flag. The fixed value column reads "outputMetaData" from the section model on every call, so the
 * value's type always follows the output column currently selected.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.OutputToInputMapping;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataValueColumn;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;

/**
 * List editor model for output to input mapping rows.
 */
public abstract class OutputToInputMappingListEditorModel<T extends OutputToInputMapping> extends
		SimpleOutputToInputMappingListEditorModel<T> {

	/**
	 * A column that allows editing the state of the "use input column" flag.
	 */
	private final static class UseInputColumnColumn implements Column<OutputToInputMapping> {

		@Override
		public Object getValue(OutputToInputMapping rowObject, int dataDisplayRowIndex) {
			// Boxed so the table gets a Boolean object for its checkbox cell.
			return Boolean.valueOf(rowObject.isUseInputColumn());
		}

		@Override
		public boolean updateRowObject(OutputToInputMapping rowObject, Object value, int dataDisplayRowIndex) {
			// Any value that is not a Boolean, null included, clears the flag, so an emptied
			// checkbox means "not from input"; the setter's result is passed back unchanged.
			return rowObject.setUseInputColumn(((value instanceof Boolean) ? (boolean) ((Boolean) value) : false));
		}

		@Override
		public LNCellFormat getCellFormat(OutputToInputMapping rowObject) {
			return DataTypeCellFormatFactory.BOOLEAN_FORMAT;
		}

		@Override
		public Data getColumnLabel(int headerRowIndex) {
			// Only the top header row carries a label; the second row is left blank with Text.NIL.
			switch (headerRowIndex) {
			case 0:
				return UIText.DE("Eingabe");
			default:
				return Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(OutputToInputMapping rowObject) {
			return LNTableCellType.BOOLEAN_CELL_TYPE;
		}

	}

	/**
	 * A column that specifies the input column name.
	 */
	private final static class InputColumnNameColumn<T extends OutputToInputMapping> extends SimpleInputColumnNameColumn<T> {

		/**
		 * A private clone of the factory format, made once per column, used for rows that take a
		 * fixed value.
		 */
		private final LNCellFormat leftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		private InputColumnNameColumn(IDEDPSectionModel dpSectionModel, LNCellFormat inputCellFormat) {
			super(dpSectionModel, inputCellFormat);
		}

		@Override
		public Object getValue(T rowObject, int dataDisplayRowIndex) {
			// Rows that take a fixed value show no input column name, even if one is still stored.
			return rowObject.isUseInputColumn() ? super.getValue(rowObject, dataDisplayRowIndex) : null;
		}

		@Override
		public boolean updateRowObject(T rowObject, Object value, int dataDisplayRowIndex) {
			// Writes through updateRowName whatever the flag is; the flag only changes what
			// getValue and getCellFormat show.
			return updateRowName(rowObject, value);
		}

		@Override
		public LNCellFormat getCellFormat(T rowObject) {
			// The input cell format given to the constructor applies only while the row takes its
			// value from an input column.
			return rowObject.isUseInputColumn() ? super.getCellFormat(rowObject) : leftFormat;
		}
	}

	/**
	 * A column that shows the data type of the corresponding input column.
	 */
	private static final class InputDataTypeColumn<T extends OutputToInputMapping> extends
			SimpleInputDataTypeColumn<T> {

		private InputDataTypeColumn(final IDEContext ideContext, final IDEDPSectionModel dpSectionModel) {
			super(ideContext, dpSectionModel);
		}

		@Override
		public Object getValue(T rowObject, int dataDisplayRowIndex) {
			// Same rule as the name column: no input data type is shown for a fixed-value row.
			return rowObject.isUseInputColumn() ? super.getValue(rowObject, dataDisplayRowIndex) : null;
		}
	}

	/**
	 * A column that allows setting the "fixed value" flag.
	 */
	private static final class UseFixedValueColumn implements Column<OutputToInputMapping> {

		@Override
		public Object getValue(OutputToInputMapping rowObject, int dataDisplayRowIndex) {
			// Shows the inverse of the use-input flag, so exactly one of the two checkboxes is
			// ticked per row.
			return Boolean.valueOf(!rowObject.isUseInputColumn());
		}

		@Override
		public boolean updateRowObject(OutputToInputMapping rowObject, Object value, int dataDisplayRowIndex) {
			// Writes the inverted value: TRUE gives setUseInputColumn(false), while FALSE, null or
			// any non-Boolean gives setUseInputColumn(true).
			return rowObject.setUseInputColumn(!((value instanceof Boolean) ? (boolean) ((Boolean) value) : false));
		}

		@Override
		public LNCellFormat getCellFormat(OutputToInputMapping rowObject) {
			return DataTypeCellFormatFactory.BOOLEAN_FORMAT;
		}

		@Override
		public Data getColumnLabel(int headerRowIndex) {
			switch (headerRowIndex) {
			case 0:
				return UIText.DE("Wert festlegen");
			default:
				return Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(OutputToInputMapping rowObject) {
			return LNTableCellType.BOOLEAN_CELL_TYPE;
		}

	}

	/**
	 * A column that shows and edits the fixed value of a mapping.
	 */
	private static final class FixedValueColumn implements Column<OutputToInputMapping> {

		private final IDEContext context;

		private final IDEDPSectionModel model;

		/**
		 * Keeps the context for its node resolver and cell formats, and the section model for
		 * fetching "outputMetaData" on each call.
		 */
		private FixedValueColumn(final IDEContext context, final IDEDPSectionModel model) {
			this.context = context;
			this.model = model;
		}

		@Override
		public Object getValue(final OutputToInputMapping rowObject, int dataDisplayRowIndex) {
			return rowObject.isUseInputColumn() ? null : rowObject.getFixedValue();
		}

		@Override
		public boolean updateRowObject(final OutputToInputMapping rowObject, Object value, int dataDisplayRowIndex) {
			// Refuses the edit while the row takes an input column, or when the value is not a
			// Data; null fails the instanceof test.
			if (rowObject.isUseInputColumn() || (!(value instanceof Data))) {
				return false;
			}
			// The containsColumn check below ensures getDataTypeBuilder is only called for an
			// output column present in the metadata.
			final ColumnMetaData outputMetaData = (ColumnMetaData) this.model.getValue("outputMetaData");
			if (!outputMetaData.containsColumn(rowObject.getOutputColumn())) {
				return false;
			} else {
				final UserDefinedDataType outputColumnDataType = (UserDefinedDataType) outputMetaData
						.getDataTypeBuilder(rowObject.getOutputColumn())
						.getUserDefinedDataType(this.context.getExternalAccessManager().getNodeResolver());
				// The stored value is whatever the output column's user-defined type returns from
				// accept, not the raw cell value.
				return rowObject.setFixedValue(outputColumnDataType.accept((Data) value));
			}
		}

		@Override
		public LNCellFormat getCellFormat(final OutputToInputMapping rowObject) {
			// Same decision as getCellType, so the editor format and the copy-paste type agree for
			// each row.
			final ColumnMetaData outputMetaData = (ColumnMetaData) this.model.getValue("outputMetaData");
			// With the input column in use, or an output column missing from the metadata, the cell
			// gets a plain traversable format, so the fixed value cannot be edited.
			if (rowObject.isUseInputColumn() || !outputMetaData.containsColumn(rowObject.getOutputColumn())) {
				return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			} else {
				// As in updateRowObject, an output column absent from the metadata is handled
				// before the type lookup.
				final UserDefinedDataType outputColumnDataType = (UserDefinedDataType) outputMetaData
						.getDataTypeBuilder(rowObject.getOutputColumn())
						.getUserDefinedDataType(this.context.getExternalAccessManager().getNodeResolver());
				// The format comes from the output column's current type, not from the type of the
				// stored fixed value.
				return DataFieldCellFormatFactory.getCellFormat(this.context, outputColumnDataType);
			}
		}

		@Override
		public Data getColumnLabel(int headerRowIndex) {
			switch (headerRowIndex) {
			case 0:
				return UIText.DE("Wert festlegen");
			case 1:
				return UIText.DE("Wert");
			default:
				return Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(OutputToInputMapping rowObject) {
			final ColumnMetaData outputMetaData = (ColumnMetaData) this.model.getValue("outputMetaData");
			if (rowObject.isUseInputColumn() || !outputMetaData.containsColumn(rowObject.getOutputColumn())) {
				// Copy and paste are disabled on this cell while the fixed value is inactive or its
				// output column is missing.
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
			// Reached only for a fixed-value row whose output column exists, mirroring the guarded
			// path in getCellFormat.
			final UserDefinedDataType outputColumnDataType = (UserDefinedDataType) outputMetaData
					.getDataTypeBuilder(rowObject.getOutputColumn())
					.getUserDefinedDataType(this.context.getExternalAccessManager().getNodeResolver());
			// Gives copy-paste the cell type of the output column's type.
			return DataFieldCellFormatFactory.getCellType(this.context, outputColumnDataType);
		}
	}

	/**
	 * Instantiates a new output to input mapping list editor model.
	 *
	 * @param ideContext
	 *            the ide context
	 * @param dpSectionModel
	 *            the dp section model
	 * @param level
	 *            the level
	 * @param columns
	 *            the columns
	 * @param key
	 *            the key
	 */
	protected OutputToInputMappingListEditorModel(IDEContext ideContext, IDEDPSectionModel dpSectionModel,
			int level, List<Column<T>> columns, String key) {
		// The superclass takes key before level, the reverse of this constructor's parameter
		// order.
		super(ideContext, dpSectionModel, key, level, columns);
	}

	/**
	 * Variant that passes a creator, so the column list is built from the context and section
	 * model instead of being supplied ready-made.
	 */
	protected OutputToInputMappingListEditorModel(IDEContext ideContext, IDEDPSectionModel dpSectionModel,
			int level, AbstractIDEListEditorModel.ColumnListCreator<T> columnListCreator, String key) {
		super(ideContext, dpSectionModel, key, level, columnListCreator);
	}

	@Override
	public int getColumnLabelCellSpanning(int headerCellIndex, int headerRowIndex) {
		// Only header row 0 merges cells; every cell in lower header rows spans one column.
		if (headerRowIndex != 0) {
			return 1;
		}
		// Example: spans 3, 3 and 2 starting at cells 0, 3 and 6 cover all eight columns of
		// DEFAULT_COLUMN_LIST, grouping output (0-2), input (3-5) and fixed value (6-7).
		if (headerCellIndex == 0) {
			return 3;
		}
		if (headerCellIndex == 3) {
			return 3;
		}
		if (headerCellIndex == 6) {
			return 2;
		}
		return 1;
	}

	/**
	 * Column order must match the spans in getColumnLabelCellSpanning. The first column edits the
	 * output identifier as an Identifier value, labelled "Ausgabe" in header row 0 and
	 * "Bezeichner" below.
	 */
	protected static AbstractIDEListEditorModel.ColumnListCreator<OutputToInputMapping> DEFAULT_COLUMN_LIST = (IDEContext ideContext,
			IDEDPSectionModel model) -> Arrays.asList(
					new DefaultDataValueColumn<>(
							ideContext, (DataType) Identifier.TYPE,
							SimpleOutputToInputMapping::getOutputIdentifier,
							SimpleOutputToInputMapping::setOutputIdentifier,
							index -> index == 0 ? UIText.DE("Ausgabe") : UIText.DE("Bezeichner"), false),
					new OutputColumnNameColumn<>(),
					new OutputDataTypeColumn<>(ideContext, model),
					new UseInputColumnColumn(),
					new InputColumnNameColumn<>(model, PipelineUtil.getInputColumnCellFormat(model)),
					new InputDataTypeColumn<>(ideContext, model),
					new UseFixedValueColumn(),
					new FixedValueColumn(ideContext, model)
			);
}
