/*
 * Table model for a resource's list of data structure entries, kept in the section model under
 * "propDataStructureEntryListKey". The static factory builds the name master column and the other
 * columns, each wrapped in an adapter that shows inherited entries with read-only cell formats.
 * Inherited entries also cannot be removed: isRowRemovable reports false for them and removeRows
 * drops them before delegating. New rows and copies become IDEResourceDataStructureEntry objects
 * bound to a resource node, and row additions, removals and replacements are turned into IDE
 * actions by IDEResourceDataStructureEntryActionFactory.
 */
package com.calnolio.common.ide.sections.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.rest.resources.IDEResourceDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.resources.IDEResourceDataStructureEntryActionFactory;
import com.calnolio.common.ide.nodes.rest.resources.ResourceNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rest.datastructure.AbstractDataStructureEntryListEditorModel;
import com.calnolio.common.ide.sections.rest.datastructure.columns.CreateRequirementColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.DataStructureColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.DescriptionColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.DetailColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.ExampleColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.FieldTypeColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.IsArrayColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.NameColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.ReadRequirementColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.UpdateRequirementColumn;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

/**
 * Model for the list/table editor component used for the content data structure of resources.
 *
 */
class ResourceDataStructureListEditorModel<T extends AbstractIDENode & ResourceNode>
        extends AbstractDataStructureEntryListEditorModel<IDEResourceDataStructureEntry> {

	/**
	 * Format of the name cell in the empty row where a new entry is typed; the constructor gives
	 * it a Name data field as its editor.
	 */
	private final LNCellFormat emptyRowCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

	/**
	 * Resource node handed to each entry created by createNewRowObject; createCopy instead uses
	 * the section model's current node.
	 */
	private final T node;

	@SafeVarargs
	private ResourceDataStructureListEditorModel(IDEContext context, IDEDPSectionModel dpSectionModel, T node, Column<IDEResourceDataStructureEntry> masterColumn,
	                                             Column<IDEResourceDataStructureEntry>... columns) {
		super(context, dpSectionModel, "propDataStructureEntryListKey", masterColumn, columns);
		emptyRowCellFormat.setCellEditor(new DataField(context, UserDefinedDataType.valueOf(Name.TYPE)));
		this.node = node;
	}

	/**
	 * Creates a pre-configured list/table editor model (containing all required columns).
	 *
	 * @param context the IDE context
	 * @param dpSectionModel the DP section model
	 * @param node the node being displayed (passed to newly added data structure entries)
	 * @param allowCreate if true, a create requirement column is included in the table
	 * @return a data structure entry list editor model
	 */
	public static <S extends AbstractIDENode & ResourceNode> ResourceDataStructureListEditorModel createListEditorModel(
			IDEContext context, IDEDPSectionModel dpSectionModel, S node, boolean allowCreate) {
		// Column order after the master name column is field type, is-array, create requirement
		// (only if allowCreate), read, update, example, description and detail, so the table has
		// eight non-master columns with allowCreate and seven without.
		List<DataStructureColumnAdapter> columns = new ArrayList<>();
		columns.add(new DataStructureColumnAdapter(FieldTypeColumn.createFieldTypeColumn(context, dpSectionModel.getCurrentNode())));
		columns.add(new DataStructureColumnAdapter(new IsArrayColumn<>()));
		if (allowCreate) {
			columns.add(new DataStructureColumnAdapter(new CreateRequirementColumn<>()));
		}
		columns.add(new DataStructureColumnAdapter(new ReadRequirementColumn<>()));
		columns.add(new DataStructureColumnAdapter(new UpdateRequirementColumn<>()));
		columns.add(new DataStructureColumnAdapter(new ExampleColumn<>(context)));
		columns.add(new DataStructureColumnAdapter(new DescriptionColumn<>(context)));
		columns.add(new DataStructureColumnAdapter(new DetailColumn<>(context)));

		// Sized to the list, so toArray fills this array instead of allocating another.
		Column[] columnsArray = new Column[columns.size()];
		return new ResourceDataStructureListEditorModel<>(
				context, dpSectionModel, node, new DataStructureColumnAdapter(new NameColumn<>(context)), columns.toArray(columnsArray));
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return emptyRowCellFormat;
	}

	@Override
	public void removeRows(List<Integer> rows) {
		// Keeps only non-inherited rows; for example, rows [0, 2, 3] with row 2 inherited pass [0,
		// 3] to the superclass. Each index is looked up with getList().get, so every row passed
		// must be below the list size.
		final List<Integer> rowsWithoutInheritedEntries = new ArrayList<>();
		for (Integer i : rows) {
			IDEResourceDataStructureEntry entry = getList().get(i);
			if (entry.isInherited().isFalse()) {
				rowsWithoutInheritedEntries.add(i);
			}
		}
		super.removeRows(rowsWithoutInheritedEntries);
	}

	@Override
	public boolean isRowRemovable(int row) {
		// An index equal to the list size is the empty entry row and is not removable; the size
		// check comes first, so get is never called with that index.
		return row < getList().size() && getList().get(row).isInherited().isFalse();
	}

	@Override
	protected IDEResourceDataStructureEntry createNewRowObject(int row, Object value) {
		// The row index is not used; the typed value is converted by NameColumn.convertToName and
		// becomes the new entry's name under the stored node.
		return new IDEResourceDataStructureEntry(node, NameColumn.convertToName(value));
	}

	@Override
	protected IDEResourceDataStructureEntry createCopy(IDEResourceDataStructureEntry dataStructureEntry) {
		// The copy is bound to the section's current node, and the context's node resolver is
		// passed along with the original entry.
		return new IDEResourceDataStructureEntry((AbstractIDENode & ResourceNode)
				getDPSectionModel().getCurrentNode(), dataStructureEntry, getIDEContext().getExternalAccessManager().getNodeResolver());
	}

	@Override
	protected IDEAction createAddComplexListRowAction(IDENode targetNode, String targetPropertyName, IDEResourceDataStructureEntry value, int row) {
		return IDEResourceDataStructureEntryActionFactory.createAddComplexListRowAction(
				(AbstractIDENode & ResourceNode) targetNode, targetPropertyName, value, row);
	}

	@Override
	protected IDEAction createRemoveComplexListRowAction(IDENode targetNode,  String targetPropertyName, int row) {
		return IDEResourceDataStructureEntryActionFactory.createRemoveComplexListRowAction((AbstractIDENode & ResourceNode) targetNode,
				targetPropertyName, row);
	}

	@Override
	protected IDEAction createReplaceComplexListRowAction(IDENode targetNode,  String targetPropertyName, int row,
	                                                      IDEResourceDataStructureEntry newRowObject) {
		return IDEResourceDataStructureEntryActionFactory.createReplaceComplexListRowAction(
				(AbstractIDENode & ResourceNode) targetNode, targetPropertyName, row, newRowObject);
	}

	/**
	 * Bridges DataStructureColumn to the list editor's Column interface, delegating every call
	 * except the cell format.
	 */
	private static class DataStructureColumnAdapter implements Column<IDEResourceDataStructureEntry> {
		private final DataStructureColumn<IDEResourceDataStructureEntry> column;

		private DataStructureColumnAdapter(DataStructureColumn<IDEResourceDataStructureEntry> column) {
			this.column = column;
		}

		@Override
		public Object getValue(IDEResourceDataStructureEntry instance, int row) {
			return column.getValue(instance, row);
		}

		@Override
		public boolean updateRowObject(IDEResourceDataStructureEntry instance, Object newValue, int row) {
			return column.updateRowObject(instance, newValue, row);
		}

		@Override
		public LNCellFormat getCellFormat(IDEResourceDataStructureEntry instance) {
			// Inherited entries always get the column's read-only format, so none of their cells
			// can be edited in this table.
			if (instance.isInherited().isTrue()) {
				return column.getReadOnlyCellFormat(instance);
			}
			return column.getCellFormat(instance);
		}

		@Override
		public Data getColumnLabel(int columnNr) {
			return column.getColumnLabel(columnNr);
		}

		@Override
		public LNTableCellType getCellType(IDEResourceDataStructureEntry instance) {
			return column.getCellType(instance);
		}
	}
}
