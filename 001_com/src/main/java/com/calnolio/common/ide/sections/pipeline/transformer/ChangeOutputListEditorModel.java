package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.ChangeOutputContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.ChangeOutputTransformerNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataTypeColumn;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

/**
 * List editor model of the change output transformer: one row per output column. The rows of the
 * input columns (mapped rows) pass their column on and can be dropped ("Übernehmen"), or have
 * their identifier, name or data type changed or their values replaced by a fixed value; each
 * change is switched on by its own check box, and switching it off again takes the input column's
 * value back. Further (individual) columns are added by typing a name into the empty row; they take
 * an input column or a fixed value and can be removed again.
 * <p>
 * The columns are {@link ModifiableContainer}s: first "Übernehmen", then identifier, name and data
 * type of the input column (shown only), then a check box and a value column for each changeable
 * attribute of the output.
 */
public class ChangeOutputListEditorModel extends AbstractIDEListEditorModel<ChangeOutputContainer> {

	/**
	 * The columns in front of the changeable attributes: "Übernehmen" and the three columns showing
	 * the input column.
	 */
	private static final int LEADING_COLUMN_COUNT = 4;

	/**
	 * The changeable attributes of an output column, in the order of their column pairs.
	 */
	private enum Attribute {
		IDENTIFIER("Bezeichner"), NAME("Name"), DATA_TYPE("Datentyp"), INPUT_COLUMN("Eingabespalte"), FIXED_VALUE("Wert");

		private final String caption;

		Attribute(String caption) {
			this.caption = caption;
		}

		/**
		 * @return the index of the attribute's value column (its check box is the one before)
		 */
		private int getValueColumn() {
			// For example IDENTIFIER gives 5 (check box 4), NAME 7, DATA_TYPE 9, INPUT_COLUMN 11
			// and FIXED_VALUE 13, so all five attributes give 14 columns.
			return LEADING_COLUMN_COUNT + 2 * ordinal() + 1;
		}
	}

	/**
	 * New rows are added by typing the name of the new output column.
	 */
	private static final int MASTER_COLUMN = Attribute.NAME.getValueColumn();

	private final ChangeOutputTransformerNode transformerNode;
	private final DefaultLNComboBoxModel columnNameModel;
	private final LNCellFormat nameFormat;

	/**
	 * @param transformerNode the node whose output is configured
	 * @param columnNameModel the names of the input columns, kept up to date by the tab
	 * @param columns         the columns, {@link ModifiableContainer}s that get this model through
	 *                        {@link ModifiableContainer#setListEditorModel}
	 */
	public ChangeOutputListEditorModel(ChangeOutputTransformerNode transformerNode, DefaultLNComboBoxModel columnNameModel,
			IDEContext context, IDEDPSectionModel sectionModel, List<Column<ChangeOutputContainer>> columns) {
		// MASTER_COLUMN is 7, the value column of the output name.
		super(context, sectionModel, ChangeOutputTransformerNode.PROPERTY_CHANGE_OUTPUT_CONTAINER_LIST, MASTER_COLUMN, columns);
		this.transformerNode = transformerNode;
		this.columnNameModel = columnNameModel;
		this.nameFormat = DataFieldCellFormatFactory.getCellFormat(context, (DataType) Name.TYPE);
	}

	@Override
	public int getColumnLabelRowCount() {
		// The first row holds the group captions, the second the captions of the single columns.
		return 2;
	}

	/**
	 * The first label row groups the three input columns and each check box with its value column.
	 */
	@Override
	public int getColumnLabelCellSpanning(int columnIndex, int labelRow) {
		if (labelRow == 0) {
			// Column 1 spans the three input columns 1 to 3. A check box column at an even offset
			// spans its value column, e.g. columns 6 and 7 share "Ausgabe-Name"; column 0 stands
			// alone.
			if (columnIndex == 1) {
				return LEADING_COLUMN_COUNT - 1;
			}
			if (columnIndex >= LEADING_COLUMN_COUNT && (columnIndex - LEADING_COLUMN_COUNT) % 2 == 0) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * A new output column needs a name that no output column has yet and that is not the name of an
	 * input column (such a column would collide with the input column's own row).
	 */
	@Override
	public boolean isMasterColumnValueInsertable(Object value) {
		if (!(value instanceof Data)) {
			return false;
		}
		// Any Data is converted to a Name; NIL is refused.
		Name name = Name.TYPE.convert((Data) value);
		return !name.isNIL() && isFreeOutputName(name, null);
	}

	/**
	 * A new column is an individual column with an empty fixed text value; its identifier is made
	 * from its name and unique among the output identifiers.
	 */
	@Override
	protected ChangeOutputContainer createNewRowObject(int rowIndex, Object initialValue) {
		Name name = Name.TYPE.convert((Data) initialValue);
		// The identifiers of all output columns, so that the new identifier is unique among them.
		List<String> identifiers = new ArrayList<>();
		for (ChangeOutputContainer container : getContainers()) {
			identifiers.add(container.getOutputIdentifier().stringValue());
		}
		ChangeOutputContainer container = new ChangeOutputContainer(transformerNode, getIDEContext(),
				InternalIDEUtil.createUniqueIdentifier(name, identifiers), name,
				StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE), true);
		// An individual row is taken over and starts with a fixed value instead of an input
		// column; the two flags are exclusive, as setChecked keeps them.
		container.setUseThisContainer(true);
		container.setUseInputColumn(false);
		container.setUseFixedValue(true);
		return container;
	}

	@Override
	protected ChangeOutputContainer createCopy(ChangeOutputContainer currentValue) {
		return ChangeOutputContainer.createCopy(getIDEContext(), currentValue);
	}

	/**
	 * The rows of the input columns stay; they are dropped with "Übernehmen".
	 */
	@Override
	public boolean isRowRemovable(int rowIndex) {
		// rowIndex must denote an existing row.
		return getContainers().get(rowIndex).isIndividual();
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return nameFormat;
	}

	@Override
	public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
		return DataFieldCellFormatFactory.getCellType((DataType) Name.TYPE);
	}

	private List<ChangeOutputContainer> getContainers() {
		return getList();
	}

	private ColumnMetaData getInputMetaData() {
		return (ColumnMetaData) getDPSectionModel().get("transformerInputMetaData");
	}

	/**
	 * @param row the row that gets the name (its own name does not count), null for a new row
	 * @return whether no other output column has the name and, for an individual row, no input
	 *         column has it
	 */
	private boolean isFreeOutputName(Name name, ChangeOutputContainer row) {
		for (ChangeOutputContainer container : getContainers()) {
			// The row's own entry is recognised by its output identifier; for a new row no entry
			// is skipped.
			if (!container.getOutputIdentifier().equals(row == null ? null : row.getOutputIdentifier())
					&& container.getOutputColumn().equals(name)) {
				return false;
			}
		}
		boolean individual = row == null || row.isIndividual();
		ColumnMetaData inputMetaData = getInputMetaData();
		// A mapped row may take an input column's name, e.g. its own again; without input metadata
		// only the output names are checked.
		return !(individual && inputMetaData != null && inputMetaData.containsColumn(name));
	}

	private boolean isFreeOutputIdentifier(Identifier identifier, ChangeOutputContainer row) {
		for (ChangeOutputContainer container : getContainers()) {
			// Unlike isFreeOutputName, the own row is recognised by its output name here, and row
			// must not be null.
			if (!container.getOutputColumn().equals(row.getOutputColumn()) && container.getOutputIdentifier().equals(identifier)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One column of the list, chosen by its index: "Übernehmen" (0), the input column's identifier,
	 * name and data type (1 to 3), then a check box and a value column for each of the first
	 * {@code attributeCount} changeable attributes (identifier, name, data type, input column, fixed
	 * value). The row objects are copies that the model writes back when a column reports a change.
	 */
	public static class ModifiableContainer implements Column<ChangeOutputContainer> {

		private final int columnIndex;
		private final IDEDPSectionModel sectionModel;
		private final IDEContext context;
		private final Attribute attribute;
		private final boolean checkBoxColumn;
		private final LNCellFormat checkBoxFormat = LNCellFormatFactory.createFormatCheckboxCenter();
		private final LNCellFormat readOnlyFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final LNCellFormat valueFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private ChangeOutputListEditorModel listEditorModel;
		private DefaultDataTypeColumn<ChangeOutputContainer> dataTypeColumn;

		/**
		 * @param columnIndex    the index of this column in the list
		 * @param attributeCount how many of the changeable attributes get columns
		 */
		public ModifiableContainer(int columnIndex, IDEDPSectionModel sectionModel, IDEContext context, int attributeCount) {
			// With attributeCount 5 the valid indices are 0 to 13; a larger count is capped at the
			// five attributes, and 0 allows only the leading columns 0 to 3.
			if (columnIndex < 0 || columnIndex >= LEADING_COLUMN_COUNT + 2 * Math.min(attributeCount, Attribute.values().length)) {
				throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
			}
			this.columnIndex = columnIndex;
			this.sectionModel = sectionModel;
			this.context = context;
			if (columnIndex < LEADING_COLUMN_COUNT) {
				attribute = null;
				// Of the leading columns only "Übernehmen" is a check box.
				checkBoxColumn = columnIndex == 0;
			} else {
				// For example index 9: offset 5, attribute (5 / 2) = DATA_TYPE, odd offset, so a
				// value column.
				attribute = Attribute.values()[(columnIndex - LEADING_COLUMN_COUNT) / 2];
				checkBoxColumn = (columnIndex - LEADING_COLUMN_COUNT) % 2 == 0;
			}
			IDEReferenceCellEditor.CellContentFormatter dataTypeFormatter = new IDEReferenceCellEditor.CellContentFormatter(context);
			readOnlyFormat.setCellContentFormatter(dataTypeFormatter);
			if (attribute == Attribute.IDENTIFIER && !checkBoxColumn) {
				// The editors that need the list model (data type and input column) are set in
				// setListEditorModel.
				valueFormat.setCellEditor(DataFieldCellFormatFactory.getCellFormat(context, (DataType) Identifier.TYPE).getCellEditor());
			} else if (attribute == Attribute.NAME && !checkBoxColumn) {
				valueFormat.setCellEditor(DataFieldCellFormatFactory.getCellFormat(context, (DataType) Name.TYPE).getCellEditor());
			}
		}

		/**
		 * Hands over the model this column belongs to; it gives the node, the input column names
		 * and the other rows.
		 */
		public void setListEditorModel(ChangeOutputListEditorModel listEditorModel) {
			this.listEditorModel = listEditorModel;
			// dataTypeColumn stays null until this is called, and the data type value column needs
			// it for value, update, format and cell type.
			if (attribute == Attribute.DATA_TYPE && !checkBoxColumn) {
				dataTypeColumn = new DefaultDataTypeColumn<>(context, listEditorModel.transformerNode,
						IDEReferenceCellEditor.ReferenceType.DATA_TYPE);
			} else if (attribute == Attribute.INPUT_COLUMN && !checkBoxColumn) {
				valueFormat.setCellEditor(new ListSelectionField(listEditorModel.columnNameModel));
			}
		}

		private ColumnMetaData getInputMetaData() {
			return (ColumnMetaData) sectionModel.get("transformerInputMetaData");
		}

		private boolean hasInputColumn(ChangeOutputContainer container) {
			ColumnMetaData inputMetaData = getInputMetaData();
			// True only when metadata exists, the row names an input column and that column is
			// still in the input.
			return inputMetaData != null && !container.getInputColumn().isNIL() && inputMetaData.containsColumn(container.getInputColumn());
		}

		/**
		 * @return whether the row has the check box of this column (the changes of a row's own
		 *         input column exist for mapped rows, the choice of an input column for individual
		 *         rows, data type and fixed value for all)
		 */
		private boolean hasCheckBox(ChangeOutputContainer container) {
			// "Übernehmen" exists only for mapped rows; individual rows are removed instead, see
			// isRowRemovable.
			if (attribute == null) {
				return !container.isIndividual();
			}
			switch (attribute) {
				case IDENTIFIER:
				case NAME:
					return !container.isIndividual();
				case INPUT_COLUMN:
					return container.isIndividual();
				default:
					return true;
			}
		}

		private boolean isChecked(ChangeOutputContainer container) {
			if (attribute == null) {
				return container.isUseThisContainer();
			}
			switch (attribute) {
				case IDENTIFIER:
					return container.isUseOutputIdentifier();
				case NAME:
					return container.getUseOutputName();
				case DATA_TYPE:
					return container.getUseOutputDataType();
				case INPUT_COLUMN:
					return container.isUseInputColumn();
				default:
					// FIXED_VALUE is on exactly when the input column is not used.
					return !container.isUseInputColumn();
			}
		}

		/**
		 * @return whether the value of this column can be edited in the row
		 */
		private boolean isValueEditable(ChangeOutputContainer container) {
			// Only called for attribute columns; callers return before a leading column gets here.
			switch (attribute) {
				case IDENTIFIER:
					return container.isIndividual() || container.isUseOutputIdentifier();
				case NAME:
					return container.isIndividual() || container.getUseOutputName();
				case DATA_TYPE:
					// Unless changed, the type follows the row's input column (the node sets it).
					return container.getUseOutputDataType() || !hasInputColumn(container);
				case INPUT_COLUMN:
					return container.isIndividual() && container.isUseInputColumn();
				default:
					return !container.isUseInputColumn();
			}
		}

		@Override
		public Object getValue(ChangeOutputContainer container, int rowIndex) {
			if (checkBoxColumn) {
				// Null leaves the cell without a check box.
				return hasCheckBox(container) ? Boolean.valueOf(isChecked(container)) : null;
			}
			if (attribute == null) {
				// Individual rows, and rows whose input column has gone, show empty input cells.
				if (!hasInputColumn(container)) {
					return null;
				}
				ColumnMetaData inputMetaData = getInputMetaData();
				switch (columnIndex) {
					case 1:
						return inputMetaData.getColumnIdentifier(container.getInputColumn());
					case 2:
						return container.getInputColumn();
					default:
						return inputMetaData.getDataTypeBuilder(container.getInputColumn());
				}
			}
			switch (attribute) {
				case IDENTIFIER:
					return container.getOutputIdentifier();
				case NAME:
					return container.getOutputColumn();
				case DATA_TYPE:
					return dataTypeColumn.getValue(container, rowIndex);
				case INPUT_COLUMN:
					return container.isIndividual() && container.isUseInputColumn() ? container.getInputColumn() : null;
				default:
					return container.isUseInputColumn() ? null : container.getFixedValue();
			}
		}

		@Override
		public boolean updateRowObject(ChangeOutputContainer container, Object value, int rowIndex) {
			if (checkBoxColumn) {
				// Setting the same state again reports no change.
				if (!hasCheckBox(container) || !(value instanceof Boolean) || isChecked(container) == (Boolean) value) {
					return false;
				}
				setChecked(container, (Boolean) value);
				return true;
			}
			// The leading columns and locked values are read-only.
			if (attribute == null || !isValueEditable(container)) {
				return false;
			}
			switch (attribute) {
				case IDENTIFIER: {
					if (!(value instanceof Data)) {
						return false;
					}
					Identifier identifier = Identifier.TYPE.convert((Data) value);
					// An unchanged identifier, or one that another output column already has, is
					// refused.
					if (identifier.isNIL() || identifier.equals(container.getOutputIdentifier())
							|| !listEditorModel.isFreeOutputIdentifier(identifier, container)) {
						return false;
					}
					container.setOutputIdentifier(identifier);
					return true;
				}
				case NAME: {
					if (!(value instanceof Data)) {
						return false;
					}
					Name name = Name.TYPE.convert((Data) value);
					if (name.isNIL() || name.equals(container.getOutputColumn()) || !listEditorModel.isFreeOutputName(name, container)) {
						return false;
					}
					container.setOutputColumn(name);
					return true;
				}
				case DATA_TYPE:
					return dataTypeColumn.updateRowObject(container, value, rowIndex);
				case INPUT_COLUMN: {
					ColumnMetaData inputMetaData = getInputMetaData();
					// Without input metadata no input column can be chosen.
					if (!(value instanceof Data) || inputMetaData == null) {
						return false;
					}
					Name inputColumn = Name.TYPE.convert((Data) value);
					if (!inputMetaData.containsColumn(inputColumn) || inputColumn.equals(container.getInputColumn())) {
						return false;
					}
					container.setInputColumn(inputColumn);
					// Unless the user changed the type, it follows the newly chosen input column.
					if (!container.getUseOutputDataType()) {
						container.setDataTypeSource(context, inputMetaData.getDataTypeBuilder(inputColumn));
					}
					return true;
				}
				default: {
					if (!(value instanceof Data)) {
						return false;
					}
					// The value is converted to the output data type first; setFixedValue's result
					// decides whether a change is reported.
					return container.setFixedValue(getOutputDataType(container).accept((Data) value));
				}
			}
		}

		/**
		 * Switches a change on or off. Switching off a change of a mapped row takes the input
		 * column's identifier, name or type back; the choice between input column and fixed value
		 * switches the other one off.
		 */
		private void setChecked(ChangeOutputContainer container, boolean checked) {
			ColumnMetaData inputMetaData = getInputMetaData();
			// Values are taken back only when switching off and the row's input column still
			// exists; otherwise the changed value stays.
			boolean restore = !checked && hasInputColumn(container);
			if (attribute == null) {
				// "Übernehmen" only toggles whether the row is used; nothing is taken back.
				container.setUseThisContainer(checked);
				return;
			}
			switch (attribute) {
				case IDENTIFIER:
					container.setUseOutputIdentifier(checked);
					if (restore) {
						container.setOutputIdentifier(inputMetaData.getColumnIdentifier(container.getInputColumn()));
					}
					break;
				case NAME:
					container.setUseOutputName(checked);
					if (restore) {
						container.setOutputColumn(container.getInputColumn());
					}
					break;
				case DATA_TYPE:
					container.setUseOutputDataType(checked);
					if (restore) {
						container.setDataTypeSource(context, inputMetaData.getDataTypeBuilder(container.getInputColumn()));
					}
					break;
				case INPUT_COLUMN:
					// Using the input column and using a fixed value exclude each other.
					container.setUseIndividualInputName(checked);
					container.setUseFixedValue(!checked);
					container.setUseInputColumn(checked);
					break;
				default:
					container.setUseFixedValue(checked);
					// Only individual rows change their individual-input flag; mapped rows keep
					// it.
					if (container.isIndividual()) {
						container.setUseIndividualInputName(!checked);
					}
					container.setUseInputColumn(!checked);
					break;
			}
		}

		private UserDefinedDataType<?> getOutputDataType(ChangeOutputContainer container) {
			return container.getDataTypeBuilder().getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
		}

		@Override
		public LNCellFormat getCellFormat(ChangeOutputContainer container) {
			if (checkBoxColumn) {
				return hasCheckBox(container) ? checkBoxFormat : readOnlyFormat;
			}
			if (attribute == null || !isValueEditable(container)) {
				return readOnlyFormat;
			}
			switch (attribute) {
				case DATA_TYPE:
					return dataTypeColumn.getCellFormat(container);
				case FIXED_VALUE:
					// The format follows the current output data type, so the editor changes when
					// the type does.
					return DataFieldCellFormatFactory.getCellFormat(context, getOutputDataType(container));
				default:
					return valueFormat;
			}
		}

		@Override
		public Data getColumnLabel(int labelRow) {
			if (labelRow == 0) {
				if (columnIndex == 0) {
					return UIText.DE("Übernehmen");
				}
				if (attribute == null) {
					return UIText.DE("Eingabe");
				}
				// For example "Ausgabe-Name" over the name check box and value column; input
				// column and fixed value keep their plain captions.
				return UIText.DE(attribute == Attribute.INPUT_COLUMN || attribute == Attribute.FIXED_VALUE ? attribute.caption
						: "Ausgabe-" + attribute.caption);
			}
			if (attribute == null) {
				switch (columnIndex) {
					case 1:
						return UIText.DE("Bezeichner");
					case 2:
						return UIText.DE("Name");
					case 3:
						return UIText.DE("Datentyp");
					default:
						// Column 0 has its caption only in the first row.
						return Text.NIL;
				}
			}
			if (checkBoxColumn) {
				switch (attribute) {
					case INPUT_COLUMN:
						return UIText.DE("übernehmen");
					case FIXED_VALUE:
						return UIText.DE("festlegen");
					default:
						return UIText.DE("ändern");
				}
			}
			return UIText.DE(attribute.caption);
		}

		@Override
		public LNTableCellType getCellType(ChangeOutputContainer container) {
			if (checkBoxColumn) {
				return hasCheckBox(container) ? LNTableCellType.BOOLEAN_CELL_TYPE : LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
			if (attribute == null || !isValueEditable(container)) {
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
			switch (attribute) {
				case IDENTIFIER:
					return DataFieldCellFormatFactory.getCellType((DataType) Identifier.TYPE);
				case NAME:
					return DataFieldCellFormatFactory.getCellType((DataType) Name.TYPE);
				case DATA_TYPE:
					return dataTypeColumn.getCellType(container);
				case FIXED_VALUE:
					return DataFieldCellFormatFactory.getCellType(getOutputDataType(container));
				default:
					return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}
	}
}
