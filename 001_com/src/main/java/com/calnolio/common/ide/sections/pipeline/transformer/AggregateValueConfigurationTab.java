/*
 * Lays out and binds the aggregate value transformer's settings held in the section model: a list
 * of aggregates, a grouping flag, a list of grouping columns and an input-sorted flag. Both list
 * editors pick columns from one shared combo box model, filled with the identifiers found in the
 * input column metadata that the section model holds. While the tab is active, listeners refresh
 * that model when the metadata changes and refresh visibility when either flag changes; deactivate
 * removes them again. The nested column classes read the metadata through a static helper because
 * they hold only the section model, not the tab.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.aggregatevalues.AggregateConfigContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.aggregatevalues.AggregateValueTransformerNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.NameDataListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeListener;
import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_util.StringUtil;

/**
 * Configuration tab of the aggregate value transformer: the columns to aggregate with their
 * function and alias, and optionally the columns to group by with a flag telling whether the input
 * is sorted by them. Columns are chosen by their identifier and stored by their name.
 */
public class AggregateValueConfigurationTab extends AbstractIDEDetailPanelTab {

	/**
	 * The constructor reference acts as the tab's factory; it fits because the constructor takes
	 * exactly a context and a section model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = AggregateValueConfigurationTab::new;

	/**
	 * Section model key of the input ColumnMetaData; it is also the property name watched in
	 * activate, so a metadata change refreshes the column choices.
	 */
	private static final String INPUT_META_DATA = "transformerInputMetaData";

	/**
	 * Functions offered for non-numeric columns; numeric columns are offered every function.
	 */
	private static final AggregateFunction[] NON_NUMERIC_FUNCTIONS = {AggregateFunction.COUNT, AggregateFunction.MIN,
			AggregateFunction.MAX};

	/**
	 * Kept to read the metadata and to add and remove listeners on its property change facade.
	 */
	private final IDEDPSectionModel sectionModel;
	/**
	 * Shared by the aggregate column cells and the grouping column cells, so one refresh in
	 * updateColumnItems updates both.
	 */
	private final DefaultLNComboBoxModel columnItemModel = new DefaultLNComboBoxModel();
	private final ListEditor aggregateListEditor = new ListEditor();
	/**
	 * Held as a field because activate and deactivate must be forwarded to it.
	 */
	private final AggregateListEditorModel aggregateListEditorModel;
	private final ListEditor groupListEditor = new ListEditor();
	private final PanelDataField groupedField;
	private final PanelDataField inputSortedField;
	private final MultiLineLabel groupingHintLabel = new MultiLineLabel(
			UIText.DE("Die Datensätze werden nach den folgenden Spalten gruppiert:"));
	private final MultiLineLabel sortedHintLabel = new MultiLineLabel(UIText.DE(
			"Wenn die Datensätze nicht nach diesen Spalten sortiert vorliegen, hängt die Anzahl der verarbeitbaren Datensätze "
					+ "von der Größe des Arbeitsspeichers ab. Es sollte daher in diesem Fall mit diesem Transformer nur eine begrenzte "
					+ "Anzahl von unterschiedlichen Wertekombinationen (Richtwert: < 100.000) verarbeitet werden."));

	/**
	 * Both listeners live in fields so deactivate removes the very instances activate added; a
	 * fresh lambda would not match and would stay registered.
	 */
	private final PropertyChangeListener inputMetaDataListener = event -> updateColumnItems();
	private final PropertyChangeListener visibilityListener = event -> updateVisibility();

	public AggregateValueConfigurationTab(IDEContext context, IDEDPSectionModel model) {
		super(context, model, UIText.DE("Konfiguration"));
		this.sectionModel = model;
		// Fills the column choices before the list editors that use them are built.
		updateColumnItems();

		aggregateListEditorModel = new AggregateListEditorModel(context, model, new ListSelectionField(columnItemModel));
		aggregateListEditor.setModel(aggregateListEditorModel);

		// The grouping columns are stored by name but chosen by identifier; both directions go
		// through the current input metadata.
		groupListEditor.setModel(new NameDataListEditorModel(context, model,
				AggregateValueTransformerNode.PROPERTY_COLUMNS_TO_GROUP, UIName.DE("Spalte"),
				new ListSelectionField(columnItemModel)) {
			@Override
			public Object getValue(int row, int col) {
				// The model stores names, but the selection field works with identifiers, so each
				// stored name is shown as its current identifier.
				return getInputMetaData().getColumnIdentifier((Name) super.getValue(row, col));
			}

			@Override
			protected Name convert(Object obj) {
				// An identifier that is not in the current input, or any other value, turns into
				// Name.NIL instead of a cast failure.
				if (obj instanceof Identifier && getInputMetaData().containsColumn((Identifier) obj)) {
					return getInputMetaData().getColumnName((Identifier) obj);
				}
				return Name.NIL;
			}
		});

		// Each check box is bound to its node property through the section model; updateVisibility
		// reads the boolean back from the field's data.
		groupedField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(groupedField, UIText.DE("Spalten gruppieren"));
		groupedField.setModelAndKey(model, AggregateValueTransformerNode.PROPERTY_IS_GROUPED);

		inputSortedField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(inputSortedField,
				UIText.DE("Die eingehenden Datensätze sind nach diesen Spalten sortiert."));
		inputSortedField.setModelAndKey(model, AggregateValueTransformerNode.PROPERTY_INPUT_SORTED);

		// Layout comes first so every component exists before updateVisibility hides part of it.
		buildLayout();
		updateVisibility();
	}

	@Override
	public void activate() {
		// Models are activated and the choices and visibility recomputed before listening, because
		// the metadata or the flags may have changed while the tab was inactive.
		columnItemModel.activate();
		aggregateListEditorModel.activate();
		updateColumnItems();
		updateVisibility();
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(INPUT_META_DATA, inputMetaDataListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(AggregateValueTransformerNode.PROPERTY_IS_GROUPED,
				visibilityListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(AggregateValueTransformerNode.PROPERTY_INPUT_SORTED,
				visibilityListener);
	}

	@Override
	public void deactivate() {
		// Listeners are removed before the models are deactivated, the reverse of activate, so no
		// event reaches a deactivated model.
		sectionModel.getPropertyChangeFacade().removePropertyChangeListener(INPUT_META_DATA, inputMetaDataListener);
		sectionModel.getPropertyChangeFacade().removePropertyChangeListener(AggregateValueTransformerNode.PROPERTY_IS_GROUPED,
				visibilityListener);
		sectionModel.getPropertyChangeFacade().removePropertyChangeListener(AggregateValueTransformerNode.PROPERTY_INPUT_SORTED,
				visibilityListener);
		aggregateListEditorModel.deactivate();
		columnItemModel.deactivate();
	}

	private void buildLayout() {
		MultiLineLabel aggregateHintLabel = new MultiLineLabel(UIText.DE("Die folgenden Spalten werden aggregiert:"));
		aggregateHintLabel.setFakePreferredSize(true, false);
		groupingHintLabel.setFakePreferredSize(true, false);
		sortedHintLabel.setFakePreferredSize(true, false);

		// The order of addRow calls is the top-to-bottom order of the form; the grouping rows sit
		// below the grouped check box they depend on.
		addRow(aggregateHintLabel, FormPanel.HORIZONTAL_FILL);
		addRow(aggregateListEditor, FormPanel.BOTH_FILL);
		addRow(groupedField, FormPanel.WEST);
		addRow(groupingHintLabel, FormPanel.HORIZONTAL_FILL);
		addRow(groupListEditor, FormPanel.BOTH_FILL);
		addRow(inputSortedField, FormPanel.NORTHWEST);
		addRow(sortedHintLabel, FormPanel.HORIZONTAL_FILL);
	}

	private ColumnMetaData getInputMetaData() {
		// Cast without check, so the key must hold ColumnMetaData.
		return (ColumnMetaData) sectionModel.get(INPUT_META_DATA);
	}

	private void updateColumnItems() {
		// Replaces the whole item list with the identifiers of the current input columns.
		columnItemModel.setItemList(PipelineUtil.getColumnIdentifiers(getInputMetaData()));
	}

	/**
	 * The grouping part shows only while grouping is switched on; the memory hint only while the
	 * input is not marked as sorted.
	 */
	private void updateVisibility() {
		// Both casts assume the bound fields hold Bool data.
		boolean grouped = ((Bool) groupedField.getData()).booleanValue();
		boolean sorted = ((Bool) inputSortedField.getData()).booleanValue();
		groupingHintLabel.setVisible(grouped);
		groupListEditor.setVisible(grouped);
		inputSortedField.setVisible(grouped);
		// Example: grouped on and sorted off shows the memory hint; grouped off hides it whatever
		// the sorted flag, since the sorted check box itself is hidden then.
		sortedHintLabel.setVisible(grouped && !sorted);
	}

	/**
	 * One row per aggregate: input column (master column), its data type, the function and the
	 * alias of the output column.
	 */
	private static class AggregateListEditorModel extends AbstractIDEListEditorModel<AggregateConfigContainer> {

		/**
		 * Shared between the master column cells and the empty row, so choosing a column in a new
		 * row uses the same selection field as editing an existing row.
		 */
		private final LNCellFormat columnFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		private AggregateListEditorModel(IDEContext context, IDEDPSectionModel model, ListSelectionField columnField) {
			// Master column index 0 is the first entry of the column list below, the
			// ColumnNameColumn.
			super(context, model, AggregateValueTransformerNode.PROPERTY_AGGREGATE_CONTAINER_LIST, 0);
			columnFormat.setCellEditor(columnField);
			// The list order defines the column indices, so the column-name column must stay first
			// to remain the master column.
			updateColumnList(Arrays.asList(new ColumnNameColumn(context, model, columnFormat), new DataTypeColumn(context, model),
					new FunctionColumn(context, model), new AliasColumn()));
		}

		/**
		 * A new aggregate sums a numeric column and counts any other.
		 */
		@Override
		protected AggregateConfigContainer createNewRowObject(int rowIndex, Object initialValue) {
			AggregateConfigContainer container = new AggregateConfigContainer();
			ColumnMetaData inputMetaData = getInputMetaData(getDPSectionModel());
			// The column name is set before the type is looked up, because getDataTypeBuilder
			// works from that name and the metadata.
			container.setColumnName(inputMetaData.getColumnName((Identifier) initialValue));
			// Example: an identifier naming a numeric input column gives a new row with SUM; a
			// text column gives COUNT. The Identifier cast relies on isMasterColumnValueInsertable
			// having accepted the value.
			container.setFunction(isNumeric(getIDEContext(), container.getDataTypeBuilder(inputMetaData))
					? AggregateFunction.SUM : AggregateFunction.COUNT);
			return container;
		}

		@Override
		protected AggregateConfigContainer createCopy(AggregateConfigContainer currentValue) {
			return AggregateConfigContainer.copy(currentValue);
		}

		@Override
		public boolean isMasterColumnValueInsertable(Object value) {
			// Only identifiers of columns present in the current input may start a new row; this
			// is what makes the cast in createNewRowObject hold.
			return value instanceof Identifier && getInputMetaData(getDPSectionModel()).containsColumn((Identifier) value);
		}

		@Override
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return columnFormat;
		}

		@Override
		public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
			// The empty row's master cell rejects copy and paste, like every cell except the
			// alias.
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	/**
	 * Static so the static nested column classes can read the metadata through their own section
	 * model reference.
	 */
	private static ColumnMetaData getInputMetaData(IDEDPSectionModel model) {
		return (ColumnMetaData) model.get(INPUT_META_DATA);
	}

	private static boolean isNumeric(IDEContext context, DataTypeBuilder dataTypeBuilder) {
		// A type counts as numeric when the NIL value of its resolved user-defined type is
		// NumericData; a null builder counts as non-numeric.
		return dataTypeBuilder != null && dataTypeBuilder.getUserDefinedDataType(context.getExternalAccessManager()
				.getNodeResolver()).NIL() instanceof NumericData;
	}

	/**
	 * The input column, chosen by identifier. A new column gets the default function for its type.
	 */
	private static class ColumnNameColumn implements Column<AggregateConfigContainer> {

		private final IDEContext context;
		private final IDEDPSectionModel model;
		private final LNCellFormat cellFormat;

		private ColumnNameColumn(IDEContext context, IDEDPSectionModel model, LNCellFormat cellFormat) {
			this.context = context;
			this.model = model;
			this.cellFormat = cellFormat;
		}

		@Override
		public Object getValue(AggregateConfigContainer rowObject, int rowIndex) {
			ColumnMetaData inputMetaData = getInputMetaData(model);
			// A stored name no longer in the input is shown as the raw name, so the row still
			// tells which column it meant.
			return inputMetaData.containsColumn(rowObject.getColumnName())
					? inputMetaData.getColumnIdentifier(rowObject.getColumnName()) : rowObject.getColumnName();
		}

		@Override
		public boolean updateRowObject(AggregateConfigContainer rowObject, Object value, int rowIndex) {
			ColumnMetaData inputMetaData = getInputMetaData(model);
			// Rejects anything but an identifier of a current input column, so pasted or stale
			// values never reach the row.
			if (!(value instanceof Identifier) || !inputMetaData.containsColumn((Identifier) value)) {
				return false;
			}
			// A false result from setColumnName ends the update without changing the function.
			if (!rowObject.setColumnName(inputMetaData.getColumnName((Identifier) value))) {
				return false;
			}
			// The function is reset for the new column's type, so for instance SUM cannot remain
			// on a column switched to text.
			rowObject.setFunction(isNumeric(context, rowObject.getDataTypeBuilder(inputMetaData))
					? AggregateFunction.SUM : AggregateFunction.COUNT);
			return true;
		}

		@Override
		public LNCellFormat getCellFormat(AggregateConfigContainer rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int labelRow) {
			return UIText.DE("Spalte");
		}

		@Override
		public LNTableCellType getCellType(AggregateConfigContainer rowObject) {
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	/**
	 * The data type of the input column, shown only.
	 */
	private static class DataTypeColumn implements Column<AggregateConfigContainer> {

		private final IDEDPSectionModel model;
		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		private DataTypeColumn(IDEContext context, IDEDPSectionModel model) {
			this.model = model;
			// The formatter renders the data type builder returned by getValue as readable text.
			cellFormat.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(context));
		}

		@Override
		public Object getValue(AggregateConfigContainer rowObject, int rowIndex) {
			ColumnMetaData inputMetaData = getInputMetaData(model);
			// No type is shown for a column missing from the input.
			return inputMetaData.containsColumn(rowObject.getColumnName()) ? rowObject.getDataTypeBuilder(inputMetaData) : null;
		}

		@Override
		public boolean updateRowObject(AggregateConfigContainer rowObject, Object value, int rowIndex) {
			// Always false, so the type cell never changes the row.
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(AggregateConfigContainer rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int labelRow) {
			return UIText.DE("Datentyp");
		}

		@Override
		public LNTableCellType getCellType(AggregateConfigContainer rowObject) {
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	/**
	 * The function; sum and average are offered (and accepted) only for numeric columns.
	 */
	private static class FunctionColumn implements Column<AggregateConfigContainer> {

		private final IDEContext context;
		private final IDEDPSectionModel model;
		private final LNCellFormat numericFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final LNCellFormat nonNumericFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		private FunctionColumn(IDEContext context, IDEDPSectionModel model) {
			this.context = context;
			this.model = model;
			// Numeric columns get a selection of every function, other columns only the three in
			// NON_NUMERIC_FUNCTIONS; getCellFormat picks between the two.
			numericFormat.setCellEditor(new ListSelectionField(new DefaultLNComboBoxModel(AggregateFunction.values())));
			nonNumericFormat.setCellEditor(new ListSelectionField(new DefaultLNComboBoxModel(NON_NUMERIC_FUNCTIONS)));
		}

		private boolean isNumericColumn(AggregateConfigContainer rowObject) {
			ColumnMetaData inputMetaData = getInputMetaData(model);
			// A column absent from the input counts as non-numeric, so its cell offers only the
			// restricted functions.
			return inputMetaData.containsColumn(rowObject.getColumnName())
					&& isNumeric(context, rowObject.getDataTypeBuilder(inputMetaData));
		}

		@Override
		public Object getValue(AggregateConfigContainer rowObject, int rowIndex) {
			return rowObject.getFunction();
		}

		@Override
		public boolean updateRowObject(AggregateConfigContainer rowObject, Object value, int rowIndex) {
			// Picking the function the row already has reports no change.
			if (!(value instanceof AggregateFunction) || value == rowObject.getFunction()) {
				return false;
			}
			AggregateFunction function = (AggregateFunction) value;
			// Guards values that bypass the restricted selection: on a text column MIN is
			// accepted, SUM or AVERAGE are rejected.
			if ((function == AggregateFunction.SUM || function == AggregateFunction.AVERAGE) && !isNumericColumn(rowObject)) {
				return false;
			}
			rowObject.setFunction(function);
			return true;
		}

		@Override
		public LNCellFormat getCellFormat(AggregateConfigContainer rowObject) {
			return isNumericColumn(rowObject) ? numericFormat : nonNumericFormat;
		}

		@Override
		public Data getColumnLabel(int labelRow) {
			return UIText.DE("Funktion");
		}

		@Override
		public LNTableCellType getCellType(AggregateConfigContainer rowObject) {
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	/**
	 * The name of the output column. An alias typed by the user ends the alias generated from the
	 * function; an empty one makes the output column take the input column's name.
	 */
	private static class AliasColumn implements Column<AggregateConfigContainer> {

		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		private AliasColumn() {
			// A plain string editor; the typed text reaches updateRowObject as the value.
			cellFormat.setCellEditor(new StringField());
		}

		@Override
		public Object getValue(AggregateConfigContainer rowObject, int rowIndex) {
			return rowObject.getAlias();
		}

		@Override
		public boolean updateRowObject(AggregateConfigContainer rowObject, Object value, int rowIndex) {
			// Null becomes empty and surrounding spaces are cut, so " total " and "total" count as
			// the same alias.
			String alias = value == null ? "" : value.toString().trim();
			// No change is reported when both old and new alias are empty or when the trimmed text
			// equals the current alias; clearing an existing alias still goes through.
			if (StringUtil.isEmpty(alias) && StringUtil.isEmpty(rowObject.getAlias()) || alias.equals(rowObject.getAlias())) {
				return false;
			}
			rowObject.setAliasWithoutPrefix(alias);
			return true;
		}

		@Override
		public LNCellFormat getCellFormat(AggregateConfigContainer rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int labelRow) {
			return UIText.DE("Alias");
		}

		@Override
		public LNTableCellType getCellType(AggregateConfigContainer rowObject) {
			// The only cell type here other than NO_COPY_PASTE_SUPPORTED.
			return LNTableCellType.STRING_CELL_TYPE;
		}
	}
}
