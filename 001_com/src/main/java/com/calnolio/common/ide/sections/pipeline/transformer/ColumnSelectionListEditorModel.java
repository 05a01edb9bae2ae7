/*
 * Table model that lists the transformer's input columns as rows with three columns: a selection
 * checkbox, the column identifier, and the data type looked up in "transformerInputMetaData". A
 * Bool flag in the section model, named by selectionFlagKey, locks the checkboxes. While the flag
 * is true, edits are refused and a centered checkbox format without an editor is shown. Listeners
 * on that flag and on "transformerInputMetaDataColumnList" call columnCellFormatChanged so the
 * table re-reads its formats. Rows cannot be created in the editor, and copies come from each
 * ColumnWrapper's own createCopy.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.transformer.TransformerNodeColumnHandler;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.AbstractDataTypeColumn;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

public class ColumnSelectionListEditorModel
		extends AbstractIDEListEditorModel<TransformerNodeColumnHandler.ColumnWrapper> {

	/**
	 * Bool cell format for the master column in the empty row, built once in the constructor.
	 */
	private final LNCellFormat emptyRowCellFormat;

	public ColumnSelectionListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String nodeUniqueId,
			String selectionFlagKey) {
		super(context, sectionModel, nodeUniqueId, 0, new CheckboxColumn(context, sectionModel, selectionFlagKey),
				new IdentifierColumn(), new DataTypeColumn(context, sectionModel));
		emptyRowCellFormat = DataFieldCellFormatFactory.getCellFormat(context, Bool.TYPE);

		// A flag change switches the checkbox column between its editable and locked formats, so
		// cell formats must be refreshed.
		sectionModel.registerAndExecutePropertyChangeListener(selectionFlagKey, evt -> columnCellFormatChanged());
		sectionModel.registerAndExecutePropertyChangeListener("transformerInputMetaDataColumnList",
				evt -> columnCellFormatChanged());
	}

	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return emptyRowCellFormat;
	}

	@Override
	public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
		return DataFieldCellFormatFactory.getCellType(Bool.TYPE);
	}

	@Override
	protected TransformerNodeColumnHandler.ColumnWrapper createNewRowObject(int i, Object o) {
		// Rows come only from the input column list; creating one through the editor is rejected.
		throw new UnsupportedOperationException();
	}

	@Override
	protected TransformerNodeColumnHandler.ColumnWrapper createCopy(TransformerNodeColumnHandler.ColumnWrapper row) {
		return row.createCopy();
	}

	private static class CheckboxColumn implements Column<TransformerNodeColumnHandler.ColumnWrapper> {

		/**
		 * Static and therefore shared by every CheckboxColumn; the static block clears its editor
		 * once for all of them.
		 */
		private static final LNCellFormat centeredCheckboxFormat = LNCellFormatFactory.createFormatCheckboxCenter();

		private final LNCellFormat cellFormat;
		private final IDEDPSectionModel sectionModel;
		private final String columnKey;

		static {
			// With no editor, the checkbox cannot be toggled in the cell while the flag is set.
			centeredCheckboxFormat.setCellEditor(null);
		}

		private CheckboxColumn(IDEContext context, IDEDPSectionModel sectionModel, String columnKey) {
			this.sectionModel = sectionModel;
			cellFormat = DataFieldCellFormatFactory.getCellFormat(context, UserDefinedDataType.valueOf(Bool.TYPE));
			this.columnKey = columnKey;
		}

		@Override
		public Object getValue(TransformerNodeColumnHandler.ColumnWrapper information, int rowIndex) {
			return information.isSelected();
		}

		@Override
		public boolean updateRowObject(TransformerNodeColumnHandler.ColumnWrapper information, Object newValue,
				int rowIndex) {
			if (getFlagValue().isTrue()) {
				// value cannot be updated while the flag is set
				return false;
			}

			// Conversion: a Data value goes through Bool.TYPE.convert and a NIL result becomes
			// FALSE; a Boolean is wrapped, so true becomes Bool TRUE; anything else, null
			// included, becomes FALSE.
			Bool newBoolValue;
			if (newValue instanceof Data) {
				Data newData = (Data) newValue;
				newBoolValue = (Bool) Bool.TYPE.convert(newData);
				if (newBoolValue.isNIL()) {
					newBoolValue = Bool.FALSE;
				}
			} else if (newValue instanceof Boolean) {
				newBoolValue = Bool.valueOf((Boolean) newValue);
			} else {
				newBoolValue = Bool.FALSE;
			}
			// Returns true only on a real change, e.g. TRUE to FALSE; writing FALSE to an
			// unselected row returns false.
			if (information.isSelected().equals(newBoolValue)) {
				// no update necessary
				return false;
			}
			information.setIsSelected(newBoolValue);
			return true;
		}

		@Override
		public LNCellFormat getCellFormat(TransformerNodeColumnHandler.ColumnWrapper information) {
			// The locked format is shown while the flag is true, matching the refusal in
			// updateRowObject.
			if (getFlagValue().isTrue()) {
				return centeredCheckboxFormat;
			}
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int rowIndex) {
			// The checkbox column has no header text.
			return Text.NIL;
		}

		@Override
		public LNTableCellType getCellType(TransformerNodeColumnHandler.ColumnWrapper information) {
			return DataFieldCellFormatFactory.getCellType(Bool.TYPE);
		}

		private Bool getFlagValue() {
			// Reads the flag on each call, so it follows the current model value; the value at
			// columnKey must be a Bool.
			return (Bool) sectionModel.get(columnKey);
		}
	}

	/**
	 * Read-only column: updateRowObject always returns false, and it supplies no cell format or
	 * cell type of its own.
	 */
	private static class IdentifierColumn implements Column<TransformerNodeColumnHandler.ColumnWrapper> {
		@Override
		public Object getValue(TransformerNodeColumnHandler.ColumnWrapper information, int rowIndex) {
			return information.getColumnIdentifier();
		}

		@Override
		public boolean updateRowObject(TransformerNodeColumnHandler.ColumnWrapper information, Object value,
				int rowIndex) {
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(TransformerNodeColumnHandler.ColumnWrapper information) {
			return null;
		}

		@Override
		public Data getColumnLabel(int rowIndex) {
			return UIText.DE("Bezeichner");
		}

		@Override
		public LNTableCellType getCellType(TransformerNodeColumnHandler.ColumnWrapper information) {
			return null;
		}
	}

	private static class DataTypeColumn extends AbstractDataTypeColumn<TransformerNodeColumnHandler.ColumnWrapper> {
		private final IDEDPSectionModel sectionModel;

		private DataTypeColumn(IDEContext context, IDEDPSectionModel sectionModel) {
			super(context);
			this.sectionModel = sectionModel;
		}

		@Override
		public Object getValue(TransformerNodeColumnHandler.ColumnWrapper information, int rowIndex) {
			// Looked up from the current metadata on every call, with no caching, so a metadata
			// change shows up on the next read.
			return ((ColumnMetaData) sectionModel.get("transformerInputMetaData"))
					.getDataTypeBuilder(information.getColumnIdentifier());
		}

		@Override
		public LNTableCellType getCellType(TransformerNodeColumnHandler.ColumnWrapper information) {
			return null;
		}
	}
}
