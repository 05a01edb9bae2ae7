/*
 * Lets the user configure value aggregation in a tab with two list editors: one for the columns to
 * aggregate, each with a function and an alias, and one for the columns to group by. Both editors
 * read and write lists held in the shared section model under "aggregateContainerList" and
 * "namesOfColumnGroups", and the check boxes write "isGrouped" and "isSorted" there. The column
 * choices in both editors come from the section model's "inputData" column metadata. After every
 * edit, columnChangeListener refills the two combo models so a column already chosen in an editor
 * is not offered again in that editor. The constructor wires listeners that kill() must remove
 * again.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.transformers.aggregatevalues.AggregateConfigContainer;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorViewModelListener;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

class AggregateValuesConfigTab extends ConfigurationDPSectionTab {

	private final PanelCheckBox                groupColumnsCheckBox                = new PanelCheckBox(UIText.DE("Spalten gruppieren"));
	private final MultiLineLabel               groupingHintLabel                   = new MultiLineLabel(UIText.DE("Die Datensätze werden nach den folgenden Spalten gruppiert:"));
	private final PanelCheckBox                sortedInputCheckBox                 = new PanelCheckBox(UIText.DE("Die eingehenden Datensätze sind nach diesen Spalten sortiert."));
	private final MultiLineLabel               sortedHintLabel                     = new MultiLineLabel(UIText.DE(
		"Wenn die Datensätze nicht nach diesen Spalten sortiert vorliegen, hängt die Anzahl der verarbeitbaren Datensätze " +
			"von der Größe des Arbeitsspeichers ab. Es sollte daher in diesem Fall mit diesem Transformer nur eine begrenzte Anzahl " +
			"von unterschiedlichen Wertekombinationen (Richtwert: < 100.000) verarbeitet werden."));

	/**
	 * Choices for the group column editor: all input column names minus those already in
	 * "namesOfColumnGroups", refilled by columnChangeListener.
	 */
	private final DefaultLNComboBoxModel       groupColumnsModel                   = new DefaultLNComboBoxModel();
	private final ListSelectionField           groupColumnsField                   = new ListSelectionField(groupColumnsModel);

	/**
	 * Choices for the aggregate column editor: all input column names minus those already
	 * aggregated, refilled by columnChangeListener.
	 */
	private final DefaultLNComboBoxModel       aggregateColumnsModel               = new DefaultLNComboBoxModel();
	private final ListSelectionField           aggregateColumnsField               = new ListSelectionField(aggregateColumnsModel);

	private final ListEditor                   aggregateListEditor;
	private final ListEditor                   groupListEditor;
	private final ColumnGroupListEditorModel   groupListEditorModel;
	private final DOMDPSectionModel            sectionModel;

	/**
	 * Each of these formats gets its own cell editor in the constructor; getCellFormat chooses the
	 * function format by whether the row's column is numeric.
	 */
	private final LNCellFormat                 columnNameCellFormat                = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat                 aggregateColumnCellFormat           = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat                 numericFunctionCellFormat           = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

	private final LNCellFormat                 nonNumericFunctionCellFormat        = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

	/**
	 * Function editor for numeric columns; it offers every AggregateFunction.
	 */
	private final ListSelectionField           allFunctionsField                   = new ListSelectionField(new DefaultLNComboBoxModel(AggregateFunction.values()));
	/**
	 * Also used by lookupValue, so typed function names on non-numeric columns match the same
	 * three choices the combo offers.
	 */
	private final AggregateFunction[]          nonNumericFunctions                 = new AggregateFunction[] { AggregateFunction.COUNT, AggregateFunction.MAX, AggregateFunction.MIN };
	private final ListSelectionField           nonNumericFunctionField             = new ListSelectionField(new DefaultLNComboBoxModel(nonNumericFunctions));

	/**
	 * Runs whenever either list editor changes, so that removing a row makes its column selectable
	 * again and adding one hides it.
	 */
	private final ListEditorViewModelListener  columnChangeListener                = new ListEditorViewModelListener() {

		@Override
		public void listEditorViewModelChanged() {
			// aggregate combo
			{
				// Start from every input column and strike out the aggregated ones; a stored name
				// not among the input columns simply removes nothing.
				final List<String> allColumns = InternalScriptUtil.getColumnNames(getColumnMetaData());
				final List<AggregateConfigContainer> containers = sectionModel.get("aggregateContainerList");

				// remove selected ones
				for (AggregateConfigContainer container : containers)
					allColumns.remove(container.getColumnName());

				aggregateColumnsModel.setItemList(allColumns);
			}

			// group combo
			{
				// Same filtering for grouping, using the plain name list instead of containers.
				List<String> allColumns = InternalScriptUtil.getColumnNames(getColumnMetaData());
				for (String columnName : sectionModel.<List<String>>get("namesOfColumnGroups")) {
					allColumns.remove(columnName);
				}

				groupColumnsModel.setItemList(allColumns);
			}
		}
	};

	/**
	 * The order below matters: editors need their cell formats before the models are set, the
	 * combo lists are filled before the listener filters them, and the listeners are added only
	 * once everything is initialised.
	 */
	AggregateValuesConfigTab(DOMDPSectionModel model) {
		columnNameCellFormat.setCellEditor(groupColumnsField);
		aggregateColumnCellFormat.setCellEditor(aggregateColumnsField);
		numericFunctionCellFormat.setCellEditor(allFunctionsField);
		nonNumericFunctionCellFormat.setCellEditor(nonNumericFunctionField);

		this.aggregateListEditor = new ListEditor();
		this.groupListEditor = new ListEditor();

		this.sectionModel = model;

		// The group editor is given the column name format, whose editor offers
		// groupColumnsModel.
		this.groupListEditorModel = new ColumnGroupListEditorModel(columnNameCellFormat);
		this.groupListEditor.setModel(groupListEditorModel);

		AggregateListEditorModel aggregateListEditorModel = new AggregateListEditorModel();
		this.aggregateListEditor.setModel(aggregateListEditorModel);

		// The check boxes read and write the section model directly; the property listeners added
		// at the end keep visibility in step with them.
		groupColumnsCheckBox.setModelAndKey(sectionModel, "isGrouped");
		groupColumnsCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);
		sortedInputCheckBox.setModelAndKey(sectionModel, "isSorted");

		buildLayout();

		updateColumnLists();
		updateVisibility();

		// fake first call
		columnChangeListener.listEditorViewModelChanged();

		// The combo models are activated only after their item lists have been filled and
		// filtered; kill() deactivates them again.
		aggregateColumnsModel.activate();
		groupColumnsModel.activate();

		this.aggregateListEditor.addListViewModelEditorListener(columnChangeListener);
		this.groupListEditor.addListViewModelEditorListener(columnChangeListener);

		// Toggling either check box re-evaluates which grouping widgets are shown.
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("isGrouped", evt -> updateVisibility());
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("isSorted", evt -> updateVisibility());
	}

	/**
	 * Undoes the listener registrations and model activations made in the constructor, in the same
	 * pairs.
	 */
	@Override
	protected void kill() {
		this.aggregateListEditor.removeListEditorViewModelListener(columnChangeListener);
		this.groupListEditor.removeListEditorViewModelListener(columnChangeListener);

		aggregateColumnsModel.deactivate();
		groupColumnsModel.deactivate();
	}

	/**
	 * Column metadata of the incoming data, stored in the section model under "inputData"; every
	 * column list and type check in this class derives from it.
	 */
	private ColumnMetaData getColumnMetaData() {
		return (ColumnMetaData) sectionModel.get("inputData");
	}

	private void buildLayout() {
		final InnerFormPanel panel = new InnerFormPanel();
		LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(panel);

		final FormLayout layout = FormLayout.createEmbeddedDefault(panel);

		MultiLineLabel aggregateHintLabel = new MultiLineLabel(UIText.DE("Die folgenden Spalten werden aggregiert:"));

		aggregateHintLabel.setFakePreferredSize(true, false);
		sortedHintLabel.setFakePreferredSize(true, false);

		// Rows 0 to 6 run top to bottom: aggregate hint and editor, grouping check box, grouping
		// hint and editor, sorted check box and its hint; only the two editors fill both
		// directions.
		layout.add(0, 0, aggregateHintLabel, FormPanel.HORIZONTAL_FILL);
		layout.add(0, 1, aggregateListEditor, FormPanel.BOTH_FILL);

		layout.add(0, 2, groupColumnsCheckBox);

		layout.add(0, 3, groupingHintLabel, FormPanel.HORIZONTAL_FILL);
		layout.add(0, 4, groupListEditor, FormPanel.BOTH_FILL);

		layout.add(0, 5, sortedInputCheckBox, FormPanel.NORTHWEST);
		layout.add(0, 6, sortedHintLabel, FormPanel.HORIZONTAL_FILL);

		layout.addColumnToFillIfSpaceAvailable(0);

		add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
		addColToFillIfSpaceAvailable(0);
		addRowToFillIfSpaceAvailable(0);
	}

	/**
	 * Fills both combos with every input column; columnChangeListener then removes the ones
	 * already in use.
	 */
	private void updateColumnLists() {
		aggregateColumnsModel.setItemList(InternalScriptUtil.getColumnNames(getColumnMetaData()));
		groupColumnsModel.setItemList(InternalScriptUtil.getColumnNames(getColumnMetaData()));
	}

	/**
	 * Grouping widgets appear only when grouping is on, and the memory hint only when grouping is
	 * on but input is not marked as sorted; for example isGrouped true and isSorted false shows
	 * all four.
	 */
	private void updateVisibility() {
		final boolean isGrouped = (Boolean) sectionModel.get("isGrouped");
		final boolean isSorted = (Boolean) sectionModel.get("isSorted");

		groupingHintLabel.setVisible(isGrouped);
		groupListEditor.setVisible(isGrouped);
		sortedInputCheckBox.setVisible(isGrouped);
		sortedHintLabel.setVisible(isGrouped && ! isSorted);
	}

	/**
	 * Edits the plain list of group column names stored under "namesOfColumnGroups", using the
	 * given format for its single column.
	 */
	private class ColumnGroupListEditorModel extends SimplePanelModelListEditorModel<String> {

		private ColumnGroupListEditorModel(LNCellFormat tableCellType) {
			super(sectionModel, "namesOfColumnGroups", UIText.DE("Spalte"), tableCellType);
		}

		/**
		 * Empties the stored list in place and notifies the editor so its view and
		 * columnChangeListener update.
		 */
		public void clear() {
			getList().clear();
			fireModelChanged();
		}
	}

	/**
	 * Table model over the "aggregateContainerList" list, with column 0 the source column, 1 its
	 * data type (read only), 2 the function and 3 the alias.
	 */
	private class AggregateListEditorModel extends AbstractPanelModelListEditorModel<AggregateConfigContainer> {

		private AggregateListEditorModel() {
			super(
				AggregateValuesConfigTab.this.sectionModel,
				0, 4, // master column
				LNTableCellType.STRING_CELL_TYPE,
				"aggregateContainerList",
				               // column names
				new String[0]);
		}

		/**
		 * Adds a row for the column name typed or picked in the master column; names that match no
		 * input column are ignored and no row is added.
		 */
		public void insertRow(int rowIndex, Object value) {
			AggregateConfigContainer newContainer = new AggregateConfigContainer();
			String newColumnName = (String) lookupValue(String.valueOf(value), getMasterColumnIndex(), rowIndex);
			if (newColumnName == null)
				return;

			final ColumnMetaData metaData = getColumnMetaData();
			newContainer.setDataColumnName(newColumnName);

			// numeric columns: SUM
			if (newContainer.getDataTypeBuilder(metaData) != null && newContainer.getDataTypeBuilder(metaData).getDataType().NIL() instanceof NumericData)
				newContainer.setFunction(AggregateFunction.SUM);
			else // non-numeric: COUNT
				newContainer.setFunction(AggregateFunction.COUNT);

			// The new container is inserted at the requested position and the change is announced,
			// which also triggers columnChangeListener.
			getList().add(rowIndex, newContainer);
			fireModelChanged();
		}

		/**
		 * Column 1 is computed from the current metadata rather than stored in the container, so
		 * it follows changes to the input columns.
		 */
		public Object getValue(int rowIndex, int columnIndex) {
			AggregateConfigContainer container = (AggregateConfigContainer) (getList().get(rowIndex));
			String columnName = container.getColumnName();

			Object res = null;

			switch (columnIndex) {
				case 0:
					res = columnName;
					break;

				case 3:
					res = container.getAlias();
					break;

				case 2:
					res = container.getFunction();
					break;


				case 1:
					res = getColumnMetaData().getDataTypeBuilder(columnName);
			}

			return res;
		}

		/**
		 * Applies an edit to one cell; invalid input returns early without firing a change, and
		 * every other path, including a column index with no case, fires one.
		 */
		@SuppressWarnings("unchecked")
		public void setValue(int rowIndex, int columnIndex, Object value) {
			AggregateConfigContainer container = (AggregateConfigContainer) (getList().get(rowIndex));

			final ColumnMetaData metaData = getColumnMetaData();

			switch (columnIndex) {
				case 0:
					// Changing the source column also resets the function to the type default (SUM
					// for numeric, COUNT otherwise), since the old one may not suit the new type.
					String columnName = (String) lookupValue(String.valueOf(value), columnIndex, rowIndex);
					if (columnName == null)
						return;

					DataTypeBuilder dataTypeBuilder = metaData.getDataTypeBuilder(columnName);

					container.setDataColumnName(columnName);
					// numeric columns: SUM
					if (dataTypeBuilder != null && dataTypeBuilder.getDataType().NIL() instanceof NumericData)
						container.setFunction(AggregateFunction.SUM);
					else // non-numeric: COUNT
						container.setFunction(AggregateFunction.COUNT);
					break;

				case 3:
					// A null alias is stored as the empty string.
					String strValue = value == null ? "" : String.valueOf(value);

					// ensure unique alias
					for (AggregateConfigContainer otherContainer : this.<AggregateConfigContainer>getList()) {
						// The check includes the edited row itself, so re-entering a row's current
						// alias also returns without firing a change.
						if (strValue.equals(otherContainer.getAlias()))
							return;
					}

					container.setAliasWithoutPrefix(strValue);
					break;

				case 2:
					// Accepts either a function object from the combo editor or text, which is
					// resolved against the functions allowed for the row's type.
					AggregateFunction function = value instanceof AggregateFunction ? (AggregateFunction) value : (AggregateFunction) lookupValue(String.valueOf(value), columnIndex, rowIndex);

					// AVERAGE and SUM are refused for a column whose data type is known and
					// non-numeric; if the type is unknown they pass.
					if (function != null &&
						(function == AggregateFunction.AVERAGE || function == AggregateFunction.SUM)) {
						if (container.getDataTypeBuilder(metaData) != null && ! (container.getDataTypeBuilder(metaData).getDataType().NIL() instanceof NumericData))
							function = null;
					}

					if (function == null)
						return;

					container.setFunction(function);
					break;
			}

			fireModelChanged();
		}

		/**
		 * Column 2 gets a function editor matching the row's type, 0 the column picker, 3 a fresh
		 * text editor on each call; any other column, including the data type, gets a plain format
		 * with no custom editor.
		 */
		public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
			if (columnIndex == 2) {
				DataTypeBuilder dataTypeBuilder = getList().get(rowIndex).getDataTypeBuilder(getColumnMetaData());

				if (dataTypeBuilder != null && dataTypeBuilder.getDataType().NIL() instanceof NumericData)
					return numericFunctionCellFormat;
				else // non-numeric
					return nonNumericFunctionCellFormat;
			} else if (columnIndex == 0) {
				return aggregateColumnCellFormat;
			} else if (columnIndex == 3) {
				LNCellFormat textCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
				textCellFormat.setCellEditor(new StringField());
				return textCellFormat;
			}

			return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		}

		/**
		 * The empty row offers the same column picker as column 0 so a new row can be started by
		 * choosing a column.
		 */
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return aggregateColumnCellFormat;
		}

		/**
		 * Indexes outside 0 to 3 yield Text.NIL instead of a label.
		 */
		@Override
		@NotNull
		public Data getColumnLabel(int columnIndex, int rowIndex) {
			switch (columnIndex) {
				case 0: return UIText.DE("Spalte");
				case 1: return UIText.DE("Datentyp");
				case 2: return UIText.DE("Funktion");
				case 3: return UIText.DE("Alias");
			}

			return Text.NIL;
		}

		/**
		 * Resolves typed text case-insensitively and returns the canonical value, for example
		 * "kunde" becomes "Kunde" when that input column exists; unmatched text or another column
		 * index gives null.
		 */
		private Object lookupValue(String strValue, int columnIndex, int rowIndex) {
			switch (columnIndex) {
				case 0:
					for (String columnName : InternalScriptUtil.getColumnNames(getColumnMetaData())) {
						if (columnName.equalsIgnoreCase(strValue))
							return columnName;
					}

					break;

				case 2:
					AggregateConfigContainer container = getList().get(rowIndex);
					final DataTypeBuilder dataTypeBuilder = container.getDataTypeBuilder(getColumnMetaData());
					// Non-numeric or untyped columns may only resolve to COUNT, MAX or MIN, so
					// typing "sum" there yields null.
					final AggregateFunction[] functions = dataTypeBuilder != null && dataTypeBuilder.getDataType().NIL() instanceof NumericData ? AggregateFunction.values() : nonNumericFunctions;

					for (AggregateFunction function : functions) {
						if (strValue.equalsIgnoreCase(function.name()))
							return function;
					}

					break;
			}

			return null;
		}
	}
}
