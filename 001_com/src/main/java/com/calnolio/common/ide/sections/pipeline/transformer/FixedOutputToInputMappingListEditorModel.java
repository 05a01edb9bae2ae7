/*
 * A list editor model over FixedOutputToInputMapping rows, shown as five columns: output
 * identifier, output name and output data type, then input column identifier and input data type.
 * Each column object reads and writes one row field. The input identifier column and both data
 * type columns fetch "transformerInputMetaData" from the section model on every call, so they
 * always reflect the current input metadata. Rows flagged as fixed output columns keep their name,
 * show it with a plain format and cannot be removed. Headers use two label rows, with "Ausgabe"
 * spanning the first three columns and "Eingabe" the last two.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.nodes.pipeline.transformer.drilldown.FixedOutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataValueColumn;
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
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

public class FixedOutputToInputMappingListEditorModel extends AbstractIDEListEditorModel<FixedOutputToInputMapping> {

	/**
	 * Edits the output column name, except on fixed output rows, where the name is read-only.
	 */
	public static class OutputColumnNameColumn implements Column<FixedOutputToInputMapping> {

		private final LNCellFormat nameCellFormat;

		private final LNCellFormat fixedCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		public OutputColumnNameColumn(IDEContext context) {
			nameCellFormat = DataFieldCellFormatFactory.getCellFormat(context, (DataType) Name.TYPE);
		}

		@Override
		public Object getValue(FixedOutputToInputMapping rowObject, int rowIndex) {
			return rowObject.getOutputColumn();
		}

		@Override
		public boolean updateRowObject(FixedOutputToInputMapping rowObject, Object value, int rowIndex) {
			// An edit on a fixed row, or one that equals the current name, returns false, so the
			// table records no change.
			if (rowObject.isFixedOutputColumn().isTrue() || rowObject.getOutputColumn().equals(value)) {
				return false;
			}
			rowObject.setOutputColumn((Name) value);
			return true;
		}

		@Override
		public LNCellFormat getCellFormat(FixedOutputToInputMapping rowObject) {
			// Fixed rows get a plain traversable format instead of the Name data field format.
			return rowObject.isFixedOutputColumn().isTrue() ? fixedCellFormat : nameCellFormat;
		}

		@Override
		public Data getColumnLabel(int columnIndex) {
			// The index selects the header row, matching the model's two label rows: 0 gives the
			// group label and 1 the caption; any other index gives Text.NIL.
			switch (columnIndex) {
			case 0:
				return (Data) UIText.DE("Ausgabe");
			case 1:
				return (Data) UIText.DE("Name");
			default:
				return (Data) Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(FixedOutputToInputMapping rowObject) {
			return DataFieldCellFormatFactory.getCellType((DataType) Name.TYPE);
		}
	}

	/**
	 * Shows the mapped input column by its identifier but stores it on the row by name,
	 * translating both ways through the current input metadata.
	 */
	public static final class InputColumnIdentifierColumn implements Column<FixedOutputToInputMapping> {

		private final IDEDPSectionModel sectionModel;
		
		private final LNCellFormat inputCellFormat;

		private final LNCellFormat plainCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		public InputColumnIdentifierColumn(IDEDPSectionModel sectionModel, LNCellFormat inputCellFormat) {
			this.sectionModel = sectionModel;
			this.inputCellFormat = inputCellFormat;
		}

		@Override
		public Object getValue(FixedOutputToInputMapping rowObject, int rowIndex) {
			Name inputColumn = rowObject.getInputColumn();
			// An unmapped row (NIL name) shows Identifier.NIL without consulting the metadata.
			return inputColumn.isNIL() ? Identifier.NIL
					: getInputMetaData().getColumnIdentifier(inputColumn);
		}

		@Override
		public boolean updateRowObject(FixedOutputToInputMapping rowObject, Object value, int rowIndex) {
			// A null value clears the mapping to Name.NIL and counts as a change.
			if (value == null) {
				rowObject.setInputColumn(Name.NIL);
				return true;
			}
			Identifier identifier = (Identifier) value;
			ColumnMetaData metaData = getInputMetaData();
			// An identifier that the current input metadata does not contain is rejected with
			// false, and the row stays unchanged.
			if (metaData.containsColumn(identifier)) {
				rowObject.setInputColumn(metaData.getColumnName(identifier));
				return true;
			}
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(FixedOutputToInputMapping rowObject) {
			// inputCellFormat carries the input column identifier editor set up in createColumns;
			// rows where isUseInputColumn is false get the plain format.
			return rowObject.isUseInputColumn() ? inputCellFormat
					: plainCellFormat;
		}

		@Override
		public Data getColumnLabel(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return (Data) UIText.DE("Eingabe");
			case 1:
				return (Data) UIText.DE("Bezeichner");
			default:
				return (Data) Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(FixedOutputToInputMapping rowObject) {
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}

		/**
		 * Read on each call rather than cached, so changes to the section model's input metadata
		 * show up at once.
		 */
		private ColumnMetaData getInputMetaData() {
			return (ColumnMetaData) sectionModel.get("transformerInputMetaData");
		}
	}

	/**
	 * Read-only column showing the output data type.
	 */
	public static class OutputDataTypeColumn implements Column<FixedOutputToInputMapping> {
		private final IDEDPSectionModel sectionModel;

		private final LNCellFormat referenceCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT
				.cloneFormat();

		public OutputDataTypeColumn(IDEContext context, IDEDPSectionModel sectionModel) {
			this.sectionModel = sectionModel;
			referenceCellFormat
					.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(context));
		}

		@Override
		public Object getValue(FixedOutputToInputMapping rowObject, int rowIndex) {
			// Fixed rows carry their own data type; other rows take the type builder of their
			// mapped input column, or null when that column is not in the input metadata, for
			// example a NIL name.
			if (rowObject.isFixedOutputColumn().isTrue()) {
				return rowObject.getFixedDataType();
			}
			ColumnMetaData inputMetaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");
			return inputMetaData.containsColumn(rowObject.getInputColumn())
					? inputMetaData.getDataTypeBuilder(rowObject.getInputColumn())
					: null;
		}

		@Override
		public boolean updateRowObject(FixedOutputToInputMapping rowObject, Object value, int rowIndex) {
			// Read-only: edits are always refused.
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(FixedOutputToInputMapping rowObject) {
			return referenceCellFormat;
		}

		@Override
		public Data getColumnLabel(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return (Data) UIText.DE("Ausgabe");
			case 1:
				return (Data) UIText.DE("Datentyp");
			default:
				return (Data) Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(FixedOutputToInputMapping rowObject) {
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	/**
	 * Read-only column showing the data type builder of the mapped input column, or null when that
	 * column is not in the current input metadata.
	 */
	public static class InputDataTypeColumn implements Column<FixedOutputToInputMapping> {
		private final IDEDPSectionModel sectionModel;

		private final LNCellFormat referenceCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT
				.cloneFormat();

		public InputDataTypeColumn(IDEContext context, IDEDPSectionModel sectionModel) {
			this.sectionModel = sectionModel;
			referenceCellFormat
					.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(context));
		}

		@Override
		public Object getValue(FixedOutputToInputMapping rowObject, int rowIndex) {
			ColumnMetaData inputMetaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");
			return inputMetaData.containsColumn(rowObject.getInputColumn())
					? inputMetaData.getDataTypeBuilder(rowObject.getInputColumn())
					: null;
		}

		@Override
		public boolean updateRowObject(FixedOutputToInputMapping rowObject, Object value, int rowIndex) {
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(FixedOutputToInputMapping rowObject) {
			return referenceCellFormat;
		}

		@Override
		public Data getColumnLabel(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return (Data) UIText.DE("Eingabe");
			case 1:
				return (Data) UIText.DE("Datentyp");
			default:
				return (Data) Text.NIL;
			}
		}

		@Override
		public LNTableCellType getCellType(FixedOutputToInputMapping rowObject) {
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	/**
	 * The list order fixes the column indices that getColumnLabelCellSpanning relies on: 0 output
	 * identifier, 1 output name, 2 output data type, 3 input identifier, 4 input data type.
	 */
	private static List<Column<FixedOutputToInputMapping>> createColumns(IDEContext context, IDEDPSectionModel sectionModel) {
		LNCellFormat inputCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		inputCellFormat.setCellEditor(PipelineUtil.getInputColumnIdentifiersCellEditor(sectionModel));
		// The first column edits the output identifier; its label function gives "Ausgabe" for
		// label row 0 and "Bezeichner" for any other row.
		return Arrays.asList(
				new DefaultDataValueColumn<>(context, (DataType) Identifier.TYPE, SimpleOutputToInputMapping::getOutputIdentifier,
						SimpleOutputToInputMapping::setOutputIdentifier,
						i -> i == 0 ? (Data) UIText.DE("Ausgabe") : (Data) UIText.DE("Bezeichner"), false),
				new OutputColumnNameColumn(context), new OutputDataTypeColumn(context, sectionModel),
				new InputColumnIdentifierColumn(sectionModel, inputCellFormat),
				new InputDataTypeColumn(context, sectionModel));
	}

	private final LNCellFormat emptyRowCellFormat;

	public FixedOutputToInputMappingListEditorModel(IDEContext context, IDEDPSectionModel sectionModel,
			String listName) {
		// createColumns is static because it runs as an argument to super, before this instance
		// exists.
		super(context, sectionModel, listName, 0, createColumns(context, sectionModel));
		// Uses the Identifier format because the empty row's master cell accepts only Identifier
		// values (see isMasterColumnValueInsertable).
		emptyRowCellFormat = DataFieldCellFormatFactory.getCellFormat(context, (DataType) Identifier.TYPE);
	}

	@Override
	protected FixedOutputToInputMapping createNewRowObject(int row, Object insertionValueForMasterColumn) {
		// The master column insertion value is the output identifier, as isMasterColumnValueInsertable
		// admits only Identifier values; the output column name is derived from it.
		return new FixedOutputToInputMapping(Name.TYPE.convert((Identifier) insertionValueForMasterColumn));
	}

	@Override
	protected FixedOutputToInputMapping createCopy(FixedOutputToInputMapping orgRowObject) {
		return new FixedOutputToInputMapping(orgRowObject);
	}

	@Override
	public boolean isRowRemovable(int rowIndex) {
		// Only rows that are not fixed output columns can be removed.
		return getList().get(rowIndex).isFixedOutputColumn().isFalse();
	}

	/**
	 * Row 0 holds the group labels and row 1 the per-column captions.
	 */
	public int getColumnLabelRowCount() {
		return 2;
	}

	@Override
	public int getColumnLabelCellSpanning(int columnIndex, int columnLabelRow) {
		// Example: in label row 0, column 0 spans 3 (columns 0 to 2, "Ausgabe") and column 3 spans
		// 2 (columns 3 and 4, "Eingabe"); every other cell, including all of row 1, spans 1.
		if (columnLabelRow == 0) {
			if (columnIndex == 0) {
				return 3; // output
			}
			if (columnIndex == 3) {
				return 2; // input
			}
		}
		return 1;
	}

	@Override
	public boolean isMasterColumnValueInsertable(Object value) {
		return value instanceof Identifier;
	}

	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return emptyRowCellFormat;
	}

	@Override
	public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
		return DataFieldCellFormatFactory.getCellType((DataType) Name.TYPE);
	}
}
