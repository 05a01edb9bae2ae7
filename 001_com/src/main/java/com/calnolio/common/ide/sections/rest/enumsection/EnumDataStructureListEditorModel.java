/*
 * Builds the list editor models behind the enum field table and the constant value table, each
 * with a name id column plus further columns. The enum model keeps every column editable. The
 * constant model uses a name column without an editor, a read-only field type column, and a
 * ValueColumn that reads and writes values through the current RQLConstantIDENode for the active
 * user mode. New rows and copies are bound to the section's current node. The constant model turns
 * replacing a row into a value change action on that node.
 */
package com.calnolio.common.ide.sections.rest.enumsection;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.EnumDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.constant.RQLConstantIDENode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rest.datastructure.AbstractDataStructureEntryListEditorModel;
import com.calnolio.common.ide.sections.rest.datastructure.columns.DescriptionColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.DetailColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.FieldTypeColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.NameColumn;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.rest.contract.content.DataTypeContentValueType;

public class EnumDataStructureListEditorModel extends
		AbstractDataStructureEntryListEditorModel<EnumDataStructureEntry> {

	/**
	 * Enum variant: the name is editable, and the field type column lets the user pick only static
	 * data types.
	 */
	public static EnumDataStructureListEditorModel createListEditorModelForEnum(
			IDEContext context, IDEDPSectionModel dpSectionModel,
			String listDocId) {
		return new EnumDataStructureListEditorModel(context, dpSectionModel,
				listDocId, new NameColumn<EnumDataStructureEntry>(context),
				FieldTypeColumn.createFieldTypeColumnWithOnlyStaticDataTypesSelectable(
						context, dpSectionModel.getCurrentNode()),
				new DescriptionColumn<EnumDataStructureEntry>(context),
				new DetailColumn<EnumDataStructureEntry>(context));
	}

	/**
	 * Constant variant: the current node must be an RQLConstantIDENode, otherwise the cast made
	 * for ValueColumn throws ClassCastException.
	 */
	public static EnumDataStructureListEditorModel createListEditorModelForConstant(
			IDEContext context, IDEDPSectionModel dpSectionModel,
			String listDocId) {
		return new ConstantListEditorModel(context, dpSectionModel, listDocId,
				new NameColumn<EnumDataStructureEntry>(context, true),
				FieldTypeColumn.createFieldTypeReadOnly(context,
						dpSectionModel.getCurrentNode()), new ValueColumn(
						(RQLConstantIDENode) dpSectionModel.getCurrentNode(),
						context), new DescriptionColumn<EnumDataStructureEntry>(
						context, true), new DetailColumn<EnumDataStructureEntry>(
						context, true));
	}

	@SafeVarargs
	public EnumDataStructureListEditorModel(IDEContext context,
			IDEDPSectionModel dpSectionModel, String listDocId,
			Column<EnumDataStructureEntry> idColumn,
			Column<EnumDataStructureEntry>... columns) {
		super(context, dpSectionModel, listDocId, idColumn, columns);
	}

	/**
	 * Every label cell spans exactly one column, whatever its row and column index.
	 */
	@Override
	public int getColumnLabelCellSpanning(int rowIndex, int colIndex) {
		// for any fixed Column no group label is shown
		return 1;
	}

	/**
	 * The id typed for the new row becomes the entry's name through NameColumn.convertToName. A
	 * null or unparsable id therefore yields a NIL name rather than an exception.
	 */
	@Override
	protected EnumDataStructureEntry createNewRowObject(int rowIndex,
			Object idValue) {
		// The intersection cast requires the current node to be both an AbstractIDENode and an
		// IDENodeListener.
		return new EnumDataStructureEntry(
				(AbstractIDENode & IDENodeListener) getDPSectionModel().getCurrentNode(),
				NameColumn.convertToName(idValue));
	}

	@Override
	protected EnumDataStructureEntry createCopy(EnumDataStructureEntry entry) {
		// The copy is bound to the current node and is given the node resolver from the external
		// access manager.
		return new EnumDataStructureEntry(
				(AbstractIDENode & IDENodeListener) getDPSectionModel().getCurrentNode(), entry,
				getIDEContext().getExternalAccessManager().getNodeResolver());
	}

	/**
	 * Created only by createListEditorModelForConstant; it changes nothing except how a replaced
	 * row is written back.
	 */
	private static class ConstantListEditorModel extends
			EnumDataStructureListEditorModel {

		@SafeVarargs
		public ConstantListEditorModel(IDEContext context,
				IDEDPSectionModel dpSectionModel, String listDocId,
				Column<EnumDataStructureEntry> idColumn,
				Column<EnumDataStructureEntry>... columns) {
			super(context, dpSectionModel, listDocId, idColumn, columns);
		}

		@Override
		protected IDEAction createReplaceComplexListRowAction(IDENode container, String listPropId, int rowIndex,
				EnumDataStructureEntry newEntryStructure) {
			assert container instanceof RQLConstantIDENode;

			// The replacement becomes a value property change on the constant node, carrying only
			// the entry's UUID and value.
			return new RQLConstantIDENode.ValuePropertyChangeAction(
					(RQLConstantIDENode) container,
					newEntryStructure.getUUID(), newEntryStructure.getValue()
					);
		}

	}

	/**
	 * Value column for constant entries. Every value read and every format or cell type lookup
	 * depends on the user mode taken from the user-defined configuration manager.
	 */
	public static class ValueColumn implements Column<EnumDataStructureEntry> {

		private final RQLConstantIDENode constantNode;
		private final IDEContext context;

		public ValueColumn(RQLConstantIDENode constantNode, IDEContext context) {
			this.constantNode = constantNode;
			this.context = context;
		}

		@Override
		public Object getValue(EnumDataStructureEntry rowObject, int rowMode) {
			// The value is read from the constant node for the current user mode, not from the row
			// object.
			return this.constantNode.getValue(rowObject,
					context.getUserDefinedConfigurationManager().getUserMode());
		}

		@Override
		public boolean updateRowObject(EnumDataStructureEntry rowObject,
				Object rowValue, int rowMode) {
			// A cleared cell is replaced by the NIL of the current value's data type, so setValue
			// gets a typed NIL instead of null.
			if (rowValue == null) {
				rowValue = constantNode
						.getValue(
								rowObject,
								context.getUserDefinedConfigurationManager()
										.getUserMode()).getDataType().NIL();
			}

			return rowObject.setValue((Data)rowValue);
		}

		@Override
		public LNCellFormat getCellFormat(EnumDataStructureEntry rowObject) {
			DataTypeContentValueType contentValueType = rowObject
					.getIDEContentValueType(context
							.getUserDefinedConfigurationManager().getUserMode());
			// If the entry has no content value type for this user mode, the column offers no
			// format and returns null; getCellType applies the same rule.
			if (contentValueType != null) {
				return DataFieldCellFormatFactory.getCellFormat(context,
						contentValueType.getDataType());
			}
			return null;
		}

		@Override
		public Data getColumnLabel(int columnIndex) {
			return UIText.DE("Wert");
		}

		@Override
		public LNTableCellType getCellType(EnumDataStructureEntry dataObject) {
			DataTypeContentValueType contentValueType = dataObject
					.getIDEContentValueType(context
							.getUserDefinedConfigurationManager().getUserMode());
			if (contentValueType != null) {
				return DataFieldCellFormatFactory.getCellType(contentValueType
						.getDataType());
			}
			return null;
		}

	}

}
