/*
 * Shows and edits the output columns of the change-output transformer as a table whose rows are
 * ChangeOutputContainer objects, held in the section model under the change-output list key. The
 * tab wires a list editor to an inner table model and adds a check box bound to the custom-order
 * key. A property listener on that key switches row moving on and off, and kill removes that
 * listener again. Each edit in the table model changes a container of the list in place and then
 * goes through changed. That method sets the list back into the section model and fires a model
 * change, so both the table and the element see the edit.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.changeoutputtransformer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DataTypeTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.transformers.changeoutputtransformer.ChangeOutputContainer;
import com.calnolio.common.dom.script.elements.transformers.changeoutputtransformer.ChangeOutputTransformerElement.ChangeOutputEditController;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration tab of the change-output transformer: one row per output column. The rows of the
 * input columns can be dropped, renamed, retyped or given a fixed value; further (individual)
 * columns can be added, taking an input column or a fixed value. The order follows the input
 * unless a custom order is chosen, which makes the rows movable.
 */
class ChangeOutputConfigurationTab extends ConfigurationDPSectionTab {

	private final DOMDPSectionModel model;
	private final ListEditor listEditor;
	/**
	 * Kept in a field so that kill can remove the very listener instance the constructor
	 * registered; a second lambda would not be the same object.
	 */
	private final PropertyChangeListener customOrderListener = event -> updateMoveAvailability();

	ChangeOutputConfigurationTab(DOMUIContext context, DOMDPSectionModel model) {
		super(true);
		this.model = model;

		ChangeOutputListEditorModel listEditorModel = new ChangeOutputListEditorModel(context, model);
		listEditor = new ListEditor(listEditorModel);

		// The check box writes its boolean straight into the section model under the custom-order
		// key; the listener registered below reacts to that write.
		PanelCheckBox customOrderCheckBox = new PanelCheckBox(UIText.DE("Reihenfolge der Ausgabespalten individuell festlegen"));
		customOrderCheckBox.setModelAndKey(model, ChangeOutputEditController.USE_CUSTOM_ORDER);

		add(0, 0, LNLabel.createCaption(UIText.DE("Ausgabespalten:")), FormLayout.LABEL_WEST);
		add(1, 0, listEditor, FormAlignment.BOTH_FILL);
		add(1, 1, customOrderCheckBox);
		// Row 0 and column 1 hold the list editor, so the editor takes any spare space while the
		// caption column stays narrow.
		addRowToFillIfSpaceAvailable(0);
		addColToFillIfSpaceAvailable(1);

		model.getPropertyChangeFacade().addPropertyChangeListener(ChangeOutputEditController.USE_CUSTOM_ORDER, customOrderListener);
		// The listener only reacts to later changes, so the move state is set once here; otherwise
		// a custom order already stored would not enable moving when the tab opens.
		updateMoveAvailability();
	}

	@Override
	protected void kill() {
		// Mirrors the registration in the constructor; without it the section model would keep a
		// reference to this tab and keep calling it after the tab is gone.
		model.getPropertyChangeFacade().removePropertyChangeListener(ChangeOutputEditController.USE_CUSTOM_ORDER, customOrderListener);
	}

	private void updateMoveAvailability() {
		// Boolean.TRUE.equals treats a missing (null) value as false, so moving stays off until a
		// custom order is chosen.
		listEditor.setMoveAvailable(Boolean.TRUE.equals(model.get(ChangeOutputEditController.USE_CUSTOM_ORDER)));
	}

	/**
	 * Columns: use (for the rows of input columns), output name (master column), output data type,
	 * take input column, input column, set fixed value, fixed value. The list under
	 * "changeOutputList" is the live list of the element, so every change is made in it and then set
	 * again to report it.
	 */
	private static class ChangeOutputListEditorModel extends AbstractPanelModelListEditorModel<ChangeOutputContainer> {

		/**
		 * Column indexes of the table. There are seven, matching the column count 7 passed to the
		 * super constructor, and OUTPUT_COL is the master column.
		 */
		private static final int USE_COL = 0;
		private static final int OUTPUT_COL = 1;
		private static final int OUTPUT_TYPE_COL = 2;
		private static final int USE_INPUT_COL = 3;
		private static final int INPUT_COL = 4;
		private static final int FIXED_VALUE_BOOL_COL = 5;
		private static final int FIXED_VALUE_COL = 6;

		private final DOMUIContext context;
		private final DOMDPSectionModel model;

		/**
		 * Each format is a clone, so the cell editors set in the constructor change only these
		 * copies and not the shared factory formats.
		 */
		private final LNCellFormat outputFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final LNCellFormat dataTypeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final LNCellFormat inputFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		/**
		 * Its editor is removed in the constructor, so the input column of a row that comes from
		 * the input is shown but cannot be edited.
		 */
		private final LNCellFormat readOnlyFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT.cloneFormat();

		private ChangeOutputListEditorModel(DOMUIContext context, DOMDPSectionModel model) {
			super(model, OUTPUT_COL, 7, LNTableCellType.STRING_CELL_TYPE, ChangeOutputEditController.CHANGE_OUTPUT_LIST, "inputData");
			this.context = context;
			this.model = model;
			// There are two label rows: group captions on row 0 and column captions on row 1, as
			// laid out by getColumnLabelCellSpanning and getColumnLabel.
			setColumnLabelRowCount(2);
			outputFormat.setCellEditor(new StringField());
			// One data type editor is built from the current section's root and shared by every
			// row.
			dataTypeFormat.setCellEditor(DataTypeTreeSelectionField.createDefault(context.getCurrentDOMSection().getCurrentDOMRoot(), context));
			readOnlyFormat.setCellEditor(null);
		}

		/**
		 * A new column must have a name no other output column has.
		 */
		@Override
		public boolean isMasterColumnValueInsertable(Object value) {
			// Leading and trailing blanks are ignored, so " A " counts the same as "A", and a null
			// or blank name is refused. The comparison with existing names is exact and
			// case-sensitive: "a" may still be added next to "A".
			String name = value == null ? null : value.toString().trim();
			if (StringUtil.isEmpty(name)) {
				return false;
			}
			for (ChangeOutputContainer container : getList()) {
				if (name.equals(container.getOutputColumn())) {
					return false;
				}
			}
			return true;
		}

		/**
		 * A new (individual) column is a VarChar column with a fixed, empty value.
		 */
		@Override
		public void insertRow(int row, Object value) {
			// The name is trimmed the same way as in isMasterColumnValueInsertable, so the name
			// that was checked and the name that is stored agree.
			ChangeOutputContainer container = new ChangeOutputContainer(value.toString().trim(),
					StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE), true);
			// The new row is marked used and set to take a fixed value rather than an input
			// column.
			container.setUseThisContainer(true);
			container.setUseInputColumn(false);
			getList().add(row, container);
			changed();
		}

		/**
		 * Only added columns can be removed; the rows of input columns are dropped with "use".
		 */
		@Override
		public boolean isRowRemovable(int row) {
			// Out-of-range indexes are answered with false instead of failing, because removeRows
			// calls this for every index it receives.
			return row >= 0 && row < getList().size() && getList().get(row).isIndividual();
		}

		@Override
		public void removeRows(List<Integer> rows) {
			List<ChangeOutputContainer> list = getList();
			// Indexes are removed from highest to lowest, so each removal leaves the lower indexes
			// still pending unchanged. For rows [1, 3] in a list of five, 3 goes first and 1 then
			// still names the same container. Rows that are not removable are skipped silently,
			// yet changed still fires once.
			rows.stream().sorted((a, b) -> Integer.compare(b, a)).forEach(row -> {
				if (isRowRemovable(row)) {
					list.remove((int) row);
				}
			});
			changed();
		}

		@Override
		public void moveRow(int from, int to) {
			List<ChangeOutputContainer> list = getList();
			// The row is taken out first and then put in at the target index of the shortened
			// list: moving from 0 to 2 in [A, B, C] gives [B, C, A].
			list.add(to, list.remove(from));
			changed();
		}

		@Override
		public Object getValue(int row, int column) {
			ChangeOutputContainer container = getList().get(row);
			switch (column) {
				case USE_COL:
					// Individual rows always show as used, since they leave the output by being
					// removed, not by this flag.
					return container.isIndividual() || container.isUseThisContainer();
				case OUTPUT_COL:
					return container.getOutputColumn();
				case OUTPUT_TYPE_COL:
					return container.getOutputDataType();
				case USE_INPUT_COL:
					return container.isUseInputColumn();
				case INPUT_COL:
					// The input name and the fixed value are each blank in the mode the row does
					// not use, so only one source shows at a time.
					return container.isUseInputColumn() ? container.getInputColumn() : null;
				case FIXED_VALUE_BOOL_COL:
					// Derived from the same flag as USE_INPUT_COL, so the two check boxes always
					// show opposite states.
					return !container.isUseInputColumn();
				case FIXED_VALUE_COL: {
					Data fixedValue = container.getFixedValue();
					if (container.isUseInputColumn() || fixedValue == null) {
						return null;
					}
					// The stored Data is turned into a Java object and then into what the cell
					// format for its own data type can display.
					return DataTypeCellFormatFactory.getDisplayableObjectForDataType(UserDefinedDataType.valueOf(fixedValue.getDataType()),
							DataUtil.getJavaObject(fixedValue));
				}
				default:
					throw new IllegalArgumentException("invalid column index: " + column + "!");
			}
		}

		@Override
		public void setValue(int row, int column, Object value) {
			ChangeOutputContainer container = getList().get(row);
			switch (column) {
				case USE_COL:
					// Setting "use" on an individual row is ignored; getValue reports such a row
					// as used anyway.
					if (!container.isIndividual()) {
						container.setUseThisContainer(Boolean.TRUE.equals(value));
					}
					break;
				case OUTPUT_COL: {
					String name = value == null ? null : value.toString().trim();
					// A blank name keeps the old one and returns before changed, so no change is
					// reported.
					if (StringUtil.isEmpty(name)) {
						return;
					}
					container.setOutputColumn(name);
					break;
				}
				case OUTPUT_TYPE_COL:
					// Anything else than a data type (e.g. pasted text) leaves the type unchanged.
					if (value instanceof DataTypeBuilder) {
						container.setOutputDataType((DataTypeBuilder) value);
					}
					break;
				case USE_INPUT_COL:
					container.setUseInputColumn(Boolean.TRUE.equals(value));
					break;
				case INPUT_COL:
					// Clearing the cell (a null value) also stores null as the input column.
					container.setInputColumn(findInputColumn(value == null ? null : value.toString()));
					break;
				case FIXED_VALUE_BOOL_COL:
					// Both check boxes write the one use-input flag: ticking "set value" clears
					// use-input-column, and unticking it sets the flag again.
					container.setUseInputColumn(!Boolean.TRUE.equals(value));
					break;
				case FIXED_VALUE_COL: {
					// Without an output type the value cannot be converted, so the edit is dropped
					// and no change is reported.
					if (container.getOutputDataType() == null) {
						return;
					}
					UserDefinedDataType dataType = container.getOutputDataType().getDataType();
					// The cell value is read as a Java object for the output type and then
					// converted into Data of that type.
					container.setFixedValue(DataUtil.convertValue(dataType, DataTypeCellFormatFactory.getJavaObjectFromCell(dataType, value)));
					break;
				}
				default:
					throw new IllegalArgumentException("invalid column index: " + column + "!");
			}
			changed();
		}

		@Override
		public LNCellFormat getCellFormat(int row, int column) {
			ChangeOutputContainer container = getList().get(row);
			switch (column) {
				case USE_COL:
					// Individual rows get no check box format here, which matches setValue
					// ignoring this column for them.
					return container.isIndividual() ? null : LNCellFormatFactory.FORMAT_CHECKBOX_CENTER;
				case OUTPUT_COL:
					return outputFormat;
				case OUTPUT_TYPE_COL:
					return dataTypeFormat;
				case USE_INPUT_COL:
				case FIXED_VALUE_BOOL_COL:
					return LNCellFormatFactory.FORMAT_CHECKBOX_CENTER;
				case INPUT_COL:
					if (!container.isUseInputColumn()) {
						return null;
					}
					// The rows of input columns keep their input column.
					return container.isIndividual() ? getInputFormat() : readOnlyFormat;
				case FIXED_VALUE_COL:
					if (container.isUseInputColumn() || container.getOutputDataType() == null) {
						return null;
					}
					// The editor follows the row's output type, so changing the type changes how
					// the fixed value is edited.
					return DataTypeCellFormatFactory.getCellFormatForDataType(context, container.getOutputDataType().getDataType(), false);
				default:
					throw new IllegalArgumentException("invalid column index: " + column + "!");
			}
		}

		@Override
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return outputFormat;
		}

		@Override
		public LNTableCellType getCellType(int row, int column) {
			switch (column) {
				case USE_COL:
				case USE_INPUT_COL:
				case FIXED_VALUE_BOOL_COL:
					return LNTableCellType.BOOLEAN_CELL_TYPE;
				case OUTPUT_COL:
				case INPUT_COL:
					return LNTableCellType.STRING_CELL_TYPE;
				case OUTPUT_TYPE_COL:
					return LNTableCellType.DATA_TYPE_BUILDER_CELL_TYPE;
				case FIXED_VALUE_COL: {
					ChangeOutputContainer container = getList().get(row);
					// While no output type is set this falls back to a string cell; getCellFormat
					// returns null for that case as well.
					return container.getOutputDataType() == null ? LNTableCellType.STRING_CELL_TYPE
							: DataTypeCellFormatFactory.getCellTypeFromDataType(container.getOutputDataType().getDataType());
				}
				default:
					throw new IllegalArgumentException("invalid column index: " + column + "!");
			}
		}

		/**
		 * Group captions in the first label row: output (name and type), input column, fixed
		 * value.
		 */
		@Override
		public int getColumnLabelCellSpanning(int column, int labelRow) {
			// Only row 0 has spans: OUTPUT_COL covers columns 1–2, USE_INPUT_COL covers 3–4 and
			// FIXED_VALUE_BOOL_COL covers 5–6. The covered cells 2, 4 and 6 get Text.NIL in
			// getColumnLabel.
			if (labelRow != 0) {
				return 1;
			}
			switch (column) {
				case OUTPUT_COL:
				case USE_INPUT_COL:
				case FIXED_VALUE_BOOL_COL:
					return 2;
				default:
					return 1;
			}
		}

		@NotNull
		@Override
		public Data getColumnLabel(int column, int labelRow) {
			if (labelRow == 0) {
				switch (column) {
					case USE_COL:
						return UIText.DE("Übernehmen");
					case OUTPUT_COL:
						return UIText.DE("Ausgabespalte");
					case USE_INPUT_COL:
						return UIText.DE("Eingabespalte übernehmen");
					case FIXED_VALUE_BOOL_COL:
						return UIText.DE("Wert festlegen");
					default:
						return Text.NIL;
				}
			}
			// Row 1 labels the single columns. USE_COL, USE_INPUT_COL and FIXED_VALUE_BOOL_COL get
			// Text.NIL there, because their caption sits on row 0.
			switch (column) {
				case OUTPUT_COL:
				case INPUT_COL:
					return UIText.DE("Spaltenname");
				case OUTPUT_TYPE_COL:
					return UIText.DE("Datentyp");
				case FIXED_VALUE_COL:
					return UIText.DE("Wert");
				default:
					return Text.NIL;
			}
		}

		private LNCellFormat getInputFormat() {
			// A new format and combo model are built on every call, so the choices always reflect
			// the current input metadata.
			LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			format.setCellEditor(new ListSelectionField<>(new DefaultLNComboBoxModel<>(getInputColumnNames())));
			return format;
		}

		private List<String> getInputColumnNames() {
			ColumnMetaData inputMetaData = (ColumnMetaData) model.get("inputData");
			// Missing input metadata gives an empty list; the combo then has no choices and
			// findInputColumn returns null.
			return inputMetaData == null ? Collections.emptyList() : InternalScriptUtil.getColumnNames(inputMetaData);
		}

		/**
		 * Typed text is matched against the input column names ignoring case; no match gives null.
		 */
		private String findInputColumn(String value) {
			for (String inputColumn : getInputColumnNames()) {
				// An exact match or a case-insensitive one is taken, whichever comes first in
				// input order: with inputs "Name" and "NAME", typing "name" gives "Name".
				if (Util.equals(inputColumn, value) || inputColumn.equalsIgnoreCase(value)) {
					return inputColumn;
				}
			}
			return null;
		}

		private void changed() {
			// Setting the same list again is what reports the in-place change to the section
			// model; firing afterwards refreshes the editor with the stored list.
			setList(getList());
			fireModelChanged();
		}
	}
}
