package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataValueColumn;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

/**
 * Abstract list editor model for {@link SimpleOutputToInputMapping}. This
 * editor model is suitable for transformers that use the output column -> input
 * column mapping container.
 */
public abstract class SimpleOutputToInputMappingListEditorModel<T extends SimpleOutputToInputMapping>
		extends AbstractIDEListEditorModel<T> {
	/**
	 * Default five-column layout: output identifier, output name, output type, input identifier,
	 * input type. The header spans in getColumnLabelCellSpanning rely on this order, so reordering
	 * or inserting columns means adjusting those spans too.
	 */
	protected static ColumnListCreator<SimpleOutputToInputMapping> SIMPLE_DEFAULT_COLUMN_LIST = (context, model) -> Arrays.asList(
			/*
			 * master column: output column identifier
			 */
			new DefaultDataValueColumn<>(context, (DataType) Identifier.TYPE, SimpleOutputToInputMapping::getOutputIdentifier,
					SimpleOutputToInputMapping::setOutputIdentifier,
					columnIndex -> columnIndex == 0
							? UIText.DE("Ausgabe") : UIText.DE("Bezeichner"), false),
			/*
			 * column that displays the name of the output column
			 */
			new OutputColumnNameColumn<SimpleOutputToInputMapping>(),
			/*
			 * column that displays the data type of the output column
			 */
			new OutputDataTypeColumn<>(context, model),
			/*
			 * column that lets the user select the input column
			 */
			new SimpleInputColumnNameColumn<SimpleOutputToInputMapping>(model, PipelineUtil.getInputColumnCellFormat(model)),
			/*
			 * column that displays the data type of the input column, when
			 * known
			 */
			new SimpleInputDataTypeColumn<>(context, model));

	/**
	 * Uses a fixed, already built column list; the list creator variant below lets the columns be
	 * built from the context and model instead.
	 */
	protected SimpleOutputToInputMappingListEditorModel(IDEContext context, IDEDPSectionModel model, String key, int columnLabelRowCount,
			List<Column<T>> columns) {
		super(context, model, key, columnLabelRowCount, columns);
	}

	protected SimpleOutputToInputMappingListEditorModel(IDEContext context, IDEDPSectionModel model, String key, int columnLabelRowCount,
			ColumnListCreator<T> columnListCreator) {
		super(context, model, key, columnLabelRowCount, columnListCreator);
	}

	/**
	 * Two label rows, one for the overarching Ausgabe/Eingabe headers and one for the per-column
	 * labels; this value is returned regardless of the count passed to the constructor.
	 */
	public int getColumnLabelRowCount() {
		return 2;
	}

	/* Table customization */

	@Override
	public boolean isMasterColumnValueInsertable(Object pValue) {
		// master column cell should never be editable (the whole row is
		// readonly)
		return false;
	}

	/**
	 * Mappings are fixed by the transformer's output columns, so rows can't be removed here.
	 */
	@Override
	public boolean isRowRemovable(int index) {
		// prevent user from removing mappings
		return false;
	}

	/**
	 * Returning null suppresses the empty trailing row, so the user can't add mappings either.
	 */
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		// no "add" cell in list editor
		return null;
	}

	/**
	 * Spans assume the default column order: 3 columns from index 0 (identifier, name, type of the
	 * output) and 2 from index 3 (identifier, type of the input).
	 */
	@Override
	public int getColumnLabelCellSpanning(int columnIndex, int rowIndex) {
		// Row 1 holds the individual column labels, each one cell wide.
		if (rowIndex == 0) {
			// display an overarching header for the output column name and data
			// type
			if (columnIndex == 0) {
				// output column
				return 3;
			} else if (columnIndex == 3) {
				// input column
				return 2;
			}
		}
		// no overarching header for the other columns
		return 1;
	}

	/*--- Inner classes ---*/

	/**
	 * Column that displays the name of the output column.
	 */
	protected static class OutputColumnNameColumn<T extends SimpleOutputToInputMapping> implements Column<T> {
		/**
		 * Static and shared by every instance, because this format is never modified after
		 * cloning.
		 */
		private static final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		@Override
		public Object getValue(T pRowObject, int columnIndex) {
			return pRowObject.getOutputColumn();
		}

		@Override
		public boolean updateRowObject(T pRowObject, Object pValue, int columnIndex) {
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(T pRowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int columnIndex) {
			switch (columnIndex) {
			case 0:
				// column label in overarching header that spans three columns
				return UIText.DE("Ausgabe");
			case 1:
				return UIText.DE("Name");
			default:
				return Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(T pRowObject) {
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	/**
	 * Column that displays the data type of the output column.
	 */
	protected static class OutputDataTypeColumn<T extends SimpleOutputToInputMapping> implements Column<T> {
		/**
		 * Cloned per instance because the constructor sets a context-specific formatter on it.
		 */
		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final IDEDPSectionModel sectionModel;

		protected OutputDataTypeColumn(IDEContext context, IDEDPSectionModel model) {
			sectionModel = model;
			cellFormat.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(context));
		}

		@Override
		public Object getValue(T pRowObject, int columnIndex) {
			// Read on every render so the value follows changes to the output metadata; unknown
			// output columns show an empty cell instead of failing.
			ColumnMetaData outputColumnMetaData = (ColumnMetaData) sectionModel.getValue("outputMetaData");
			return outputColumnMetaData.containsColumn(pRowObject.getOutputColumn())
					? outputColumnMetaData.getDataTypeBuilder(pRowObject.getOutputColumn()) : null;
		}

		@Override
		public boolean updateRowObject(T pRowObject, Object pValue, int columnIndex) {
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(T pRowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int columnIndex) {
			switch (columnIndex) {
			case 0:
				// column label in overarching header that spans three columns
				return UIText.DE("Ausgabe");
			case 1:
				return UIText.DE("Datentyp");
			default:
				return Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(T pRowObject) {
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	/**
	 * Column that reflects the input column name.
	 */
	protected static class SimpleInputColumnNameColumn<T extends SimpleOutputToInputMapping> implements Column<T> {
		private final LNCellFormat cellFormat;
		private final IDEDPSectionModel sectionModel;

		protected SimpleInputColumnNameColumn(IDEDPSectionModel model, LNCellFormat simpleCellFormat) {
			sectionModel = model;
			cellFormat = simpleCellFormat;
		}

		@Override
		public Object getValue(T pRowObject, int columnIndex) {
			// The row stores the column name, but the user sees and picks the identifier; the two
			// are converted through the input metadata.
			Name inputColumnName = pRowObject.getInputColumn();
			// NIL name means no input column is assigned yet.
			if (inputColumnName.isNIL()) {
				return Identifier.NIL;
			}

			return getColumnMetaData().getColumnIdentifier(inputColumnName);
		}

		@Override
		public boolean updateRowObject(T pRowObject, Object pValue, int columnIndex) {
			// Clearing the cell unassigns the input column.
			if (pValue == null) {
				pRowObject.setInputColumn(Name.NIL);
				return true;
			}
			return updateRowName(pRowObject, pValue);
		}

		/**
		 * Values that aren't in the current input metadata are rejected, and the row is left
		 * unchanged.
		 */
		protected boolean updateRowName(T pRowObject, Object pValue) {
			// Expects the cell editor to deliver an Identifier; other types fail the cast.
			Identifier identifier = (Identifier) pValue;
			ColumnMetaData columnMetaData = getColumnMetaData();
			if (columnMetaData.containsColumn(identifier)) {
				pRowObject.setInputColumn(columnMetaData.getColumnName(identifier));
				return true;
			}

			return false;
		}

		@Override
		public LNCellFormat getCellFormat(T pRowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int columnIndex) {
			switch (columnIndex) {
			case 0:
				// column label in overarching header that spans two columns
				return UIText.DE("Eingabe");
			case 1:
				return UIText.DE("Bezeichner");
			default:
				return Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(T pRowObject) {
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}

		private ColumnMetaData getColumnMetaData() {
			return (ColumnMetaData) sectionModel.get("transformerInputMetaData");
		}
	}

	/**
	 * Column that displays the data type of the input column.
	 */
	protected static class SimpleInputDataTypeColumn<T extends SimpleOutputToInputMapping> implements Column<T> {
		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final IDEDPSectionModel sectionModel;

		protected SimpleInputDataTypeColumn(IDEContext context, IDEDPSectionModel model) {
			sectionModel = model;
			cellFormat.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(context));
		}

		@Override
		public Object getValue(T pRowObject, int columnIndex) {
			// Input type is shown only while the mapped input column still exists in the input
			// metadata, for example after an upstream change removes it.
			ColumnMetaData inputColumnMetaData = (ColumnMetaData) sectionModel.getValue("transformerInputMetaData");
			return inputColumnMetaData.containsColumn(pRowObject.getInputColumn())
					? inputColumnMetaData.getDataTypeBuilder(pRowObject.getInputColumn()) : null;
		}

		@Override
		public boolean updateRowObject(T pRowObject, Object pValue, int columnIndex) {
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(T pRowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int columnIndex) {
			switch (columnIndex) {
			case 0:
				// column label in overarching header that spans two columns
				return UIText.DE("Eingabe");
			case 1:
				return UIText.DE("Datentyp");
			default:
				return Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(T pRowObject) {
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}
}
