/*
 * Backs the table of text parts for a fixed-width text transformer, whose rows live as a list in
 * the section model under the row-list key. The columns show a row number, the field name, start,
 * end, length, an enabled flag and a data type. Start and end are not stored but recomputed from
 * the list and the row's position on every read through TextPartRow. Editing start changes the
 * previous row's length by replacing that row through an action. Editing end or length changes the
 * edited row's own length.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.list.complex.ReplaceComplexListRowAction;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.FixedWidthTextTransformerNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataTypeColumn;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataValueColumn;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;

/**
 * This is the list editor model for the fixed width transformer 
 * For general information see {@link AbstractIDEListEditorModel}.
 */
@SuppressWarnings("serial")
final class FixedWidthTextPartListEditorModel extends AbstractIDEListEditorModel<TextPartRow> {
    /**
     * Every column reads the live list through this helper and looks the row up by position, so
     * the start, end and row-number values follow the current list order.
     */
    private static List<TextPartRow> getRows(IDEDPSectionModel dpSectionModel) {
		return (List<TextPartRow>)dpSectionModel.get("propFixedWidthTextTextPartRowListKey");
	}

    /**
     * @param ideContext     The corresponding {@link IDEContext} instance.
     * @param dpSectionModel the section model of the active {@link FixedWidthTextTransformerNode}
     */
    FixedWidthTextPartListEditorModel(final IDEContext ideContext, final IDEDPSectionModel dpSectionModel) {
        // The field name column is the master column: new rows are built from the name typed into
        // it, and isMasterColumnValueInsertable checks that name.
        super(ideContext, dpSectionModel, "propFixedWidthTextTextPartRowListKey",
                1,
                new RowNumberColumn(dpSectionModel), // row numbers
                new DefaultDataValueColumn<>(ideContext, Name.TYPE, TextPartRow::getFieldName, TextPartRow::setFieldName, i -> UIText.DE("Feldname")), 
                new StartColumn(ideContext, dpSectionModel), // start
                new EndColumn(dpSectionModel), // end
                new LengthColumn(), // length
                new EnabledColumn(ideContext), // enabled 
                new DefaultDataTypeColumn<TextPartRow>(ideContext, dpSectionModel.getCurrentNode(), IDEReferenceCellEditor.ReferenceType.DATA_TYPE) { // data type
            		// The data type cell gets a format only while the row is enabled; a disabled
            		// row gets null. EnabledColumn also clears the data type source when a row is
            		// disabled.
            		@Override
            		public LNCellFormat getCellFormat(TextPartRow row) {
            			return row.isRowEnabled().isTrue() ? cellFormat : null;
            		}
                });
    }

    // Implementation of / overridden from / inherited from super class -------
	@Override
	protected TextPartRow createNewRowObject(int insertRowIdx, Object masterColumnValue) {
		// The cast requires the current node to be a FixedWidthTextTransformerNode. The master
		// column value becomes the field name of the new row.
		return new TextPartRow((FixedWidthTextTransformerNode) getDPSectionModel().getCurrentNode(), (Name)masterColumnValue);
	}

	@Override
	protected TextPartRow createCopy(TextPartRow row) {
		return TextPartRow.createCopy(row);
	}

	/**
	 * Rejects a name already used by any row, so field names stay unique within the table.
	 */
	@Override
	public boolean isMasterColumnValueInsertable(Object value) {
		for(TextPartRow row : getList()) {
			if(Util.equals(row.getFieldName(), value)){
        		return false;
        	}
		}
		return true;
	}

	/**
	 * A name typed into the empty row is edited with the standard cell format for the Name type.
	 */
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return DataFieldCellFormatFactory.getCellFormat(getIDEContext(), Name.TYPE);
	}

	private static class RowNumberColumn implements Column<TextPartRow> {
		private static final LNCellFormat rightCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
		
		private final IDEDPSectionModel dpSectionModel;

		private RowNumberColumn(IDEDPSectionModel dpSectionModel) {
			this.dpSectionModel = dpSectionModel;
		}

		@Override
		public Object getValue(TextPartRow row, int columnIndex) {
			// The row number is one-based: the row at index 0 shows 1.
			return new FormattedNumber(getRows(dpSectionModel).indexOf(row) + 1, 0, true);
		}

		@Override
		public boolean updateRowObject(TextPartRow rowObj, Object value,
				int columnIdx) {
			// Row numbers are derived from position and cannot be edited, so no update is
			// accepted.
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(TextPartRow row) {
			return rightCellFormat;
		}

		@Override
		public LNTableCellType getCellType(TextPartRow row) {
			return null;
		}

		@Override
		public Data getColumnLabel(int columnIdx) {
			return Text.valueOf("#");
		}
		
	}

	private static class StartColumn implements Column<TextPartRow> {
		private static final LNCellFormat centerCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
		/**
		 * The first row gets this non-traversable format, because its start cannot be set.
		 */
		private static final LNCellFormat noneCellFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
		
		private final IDEDPSectionModel dpSectionModel;
		private final IDEContext ideContext;
		
		static {
			// The number field editor is attached once to the format that all instances share.
			centerCellFormat.setCellEditor(new NaturalFormattedNumberField());
		}
		
		private StartColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
			this.dpSectionModel = dpSectionModel;
			this.ideContext = ideContext;
		}

		@Override
		public Object getValue(TextPartRow row, int columnIndex) {
			return new NaturalFormattedNumber(TextPartRow.calculateStartNumber(getRows(dpSectionModel), getRows(dpSectionModel).indexOf(row)), true);
		}

		@Override
		public boolean updateRowObject(TextPartRow row, Object value, int rowIdx) {
			// getCellFormat gives the first row a non-editable format, so an edit should never
			// reach this branch.
			if(rowIdx == 0) { throw new IllegalStateException("snh: start value of first row is not editable");}
			// The entered start is clamped to at least one past the previous row's start. For
			// example, if the previous row starts at 5, an entry of 3 becomes 6 and an entry of 12
			// stays 12.
			int startValue = Math.max(toInt(value), TextPartRow.calculateStartNumber(getRows(dpSectionModel), rowIdx - 1) + 1);
			
			//adjust the length of the previous row so this row starts at the specified start value (at least one after the previous row's start)
			TextPartRow newRow = TextPartRow.createCopy(getRows(dpSectionModel).get(rowIdx - 1));
			// The previous row's new length is startValue minus its start. In the example this is
			// 6 − 5 = 1, or 12 − 5 = 7. A copy is changed so that the list entry is swapped
			// through the action handler rather than edited in place.
			boolean result = newRow.setFieldLength(Int32.valueOf(startValue - TextPartRow.calculateStartNumber(getRows(dpSectionModel), rowIdx - 1)));
			// The list entry is replaced only when the length was actually set on the copy.
			if(result) {
				//set the new row value & remove the old row value
				ideContext.getActionHandler().executeAction(ideContext, new ReplaceComplexListRowAction(dpSectionModel.getCurrentNode(), "propFixedWidthTextTextPartRowListKey", rowIdx - 1, newRow));
			}
			return result;
		}

		@Override
		public LNCellFormat getCellFormat(TextPartRow row) { 
			// The first row's start is fixed, so its cell gets the non-editable format.
			if(getRows(dpSectionModel).indexOf(row) == 0) { return noneCellFormat; }
			return centerCellFormat;
		}

		@Override
		public Data getColumnLabel(int columnIdx) {
			return UIText.DE("Start");
		}

		@Override
		public LNTableCellType getCellType(TextPartRow row) {
			return LNTableCellType.INTEGER_CELL_TYPE;
		}
		
	}
	
	private static class EndColumn implements Column<TextPartRow> {
		private static final LNCellFormat centerCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
		
		IDEDPSectionModel dpSectionModel;

		static {
			centerCellFormat.setCellEditor(new NaturalFormattedNumberField());
		}
		
		private EndColumn(IDEDPSectionModel dpSectionModel) {
			this.dpSectionModel = dpSectionModel;
		}

		@Override
		public Object getValue(TextPartRow row, int columnIndex) {
			return new NaturalFormattedNumber(TextPartRow.calculateEndNumber(getRows(dpSectionModel), getRows(dpSectionModel).indexOf(row)), true);
		}

		@Override
		public boolean updateRowObject(TextPartRow row, Object value, int rowIdx) {
			// The length is end − start + 1, with a minimum of 1. For a row starting at 5, an end
			// of 9 gives a length of 5, and an end of 3 gives −1, which is raised to 1.
			return row.setFieldLength(Int32.valueOf(Math.max(toInt(value) - TextPartRow.calculateStartNumber(getRows(dpSectionModel), rowIdx) + 1, 1)));
		}

		@Override
		public LNCellFormat getCellFormat(TextPartRow row) { return centerCellFormat; }

		@Override
		public Data getColumnLabel(int columnIdx) {
			return UIText.DE("Ende");
		}

		@Override
		public LNTableCellType getCellType(TextPartRow row) {
			return LNTableCellType.INTEGER_CELL_TYPE;
		}
		
	}

	private static class LengthColumn implements Column<TextPartRow> {
		private static final LNCellFormat centerCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
		
		static {
			centerCellFormat.setCellEditor(new NaturalFormattedNumberField());
		}

		@Override
		public Object getValue(TextPartRow row, int columnIndex) {
			return new NaturalFormattedNumber(row.getFieldLength().intValue(), true);
		}

		@Override
		public boolean updateRowObject(TextPartRow row, Object value, int rowIdx) {
			// A length of zero or less is raised to 1, so every row covers at least one character.
			return row.setFieldLength(Int32.valueOf(Math.max(toInt(value), 1)));
		}

		@Override
		public LNCellFormat getCellFormat(TextPartRow row) { return centerCellFormat; }

		@Override
		public Data getColumnLabel(int columnIdx) {
			return UIText.DE("Feldlänge");
		}

		@Override
		public LNTableCellType getCellType(TextPartRow row) {
			return LNTableCellType.INTEGER_CELL_TYPE;
		}
	}

	private static class EnabledColumn implements Column<TextPartRow> {
		private static final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
		private final IDEContext ideContext;

		/**
		 * The renderer and editor are set on the static format shared by every instance, so each
		 * new instance replaces the ones set earlier.
		 */
		private EnabledColumn(IDEContext ideContext) {
			this.ideContext = ideContext;
			LNCheckBox checkbox = new LNCheckBox();
			DataField dataField = new DataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
			cellFormat.setCellRenderer(checkbox.getCellRenderer());
			cellFormat.setCellEditor(dataField);
		}

		@Override
		public Object getValue(TextPartRow row, int columnIndex) {
			return row.isRowEnabled();
		}

		@Override
		public boolean updateRowObject(TextPartRow row, Object value, int rowIdx) {
			// Turning a row off also clears its data type source; turning it back on does not
			// restore it. The cast expects the editor to deliver a Bool.
			if(((Bool)value).isFalse()) { row.setDataTypeSource(ideContext, null); }
			return row.setRowEnabled((Bool) value);
		}

		@Override
		public LNCellFormat getCellFormat(TextPartRow row) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int columnIdx) {
			return UIText.DE("Einlesen");
		}

		@Override
		public LNTableCellType getCellType(TextPartRow row) {
			return LNTableCellType.BOOLEAN_CELL_TYPE;
		}
	}

	private static int toInt(Object value) {
		// Cell editors may hand back either a plain Integer or a NaturalFormattedNumber; any other
		// type fails with a ClassCastException.
		return value instanceof Integer ? ((Integer) value).intValue() : ((NaturalFormattedNumber)value).intValue();
	}
}
