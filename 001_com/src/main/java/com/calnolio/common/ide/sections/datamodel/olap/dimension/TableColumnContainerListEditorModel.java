/*
 * Edits a list of TableColumnContainer rows for an attribute node; each row pairs a table
 * reference with a column name and is stored under the given model key. The master column selects
 * the table through an IDENodeReferenceCellEditor that accepts data model tables and data
 * structure nodes. The second column offers the resolved table's data columns as a selection list.
 * A new row starts with the chosen table and Name.NIL as its column, so the column can be picked
 * only once a table is set. The section model's current node must be an AttributeNode, because the
 * table cell format casts it.
 */
package com.calnolio.common.ide.sections.datamodel.olap.dimension;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AttributeNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.TableColumnContainer;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;

public class TableColumnContainerListEditorModel extends AbstractIDEListEditorModel<TableColumnContainer> {

	/**
	 * Passed as the owner of every container this model creates.
	 */
	private final AttributeNode attributeNode;
	/**
	 * Also given to each new container, so rows created for different keys stay distinct.
	 */
	private final String modelKey;

	public TableColumnContainerListEditorModel(AttributeNode attributeNode, IDEContext ideContext, IDEDPSectionModel dpSectionModel, String modelKey) {
		// The table reference column is the first column, and the column name column is the
		// second.
		super(ideContext, dpSectionModel, modelKey, 0,
			new TableReferenceColumn(ideContext, dpSectionModel),
			new ColumnNameColumn(ideContext));
		this.attributeNode = attributeNode;
		this.modelKey = modelKey;
	}

    /**
     * Null and any non-table object are rejected. No duplicate check is made, so the same table
     * may appear in several rows.
     */
    @Override
    public boolean isMasterColumnValueInsertable(Object nodeObject) {
	    // All tables are allowed to be inserted
	    return nodeObject instanceof TableDefinitionNode;
    }

	/**
	 * The empty insert row uses the same table picker as filled rows.
	 */
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return createTableCellFormat(getIDEContext(), getDPSectionModel());
	}

    @Override
    protected TableColumnContainer createNewRowObject(int row, Object object) {
	    // The chosen master value is cast to TableDefinitionNode, and the column starts as
	    // Name.NIL until the user picks one.
	    return new TableColumnContainer(attributeNode, getIDEContext().getExternalAccessManager().getNodeResolver() , (TableDefinitionNode) object, modelKey, Name.NIL);
    }

    @Override
    protected TableColumnContainer createCopy(TableColumnContainer container) {
	    return TableColumnContainer.copy(container, getIDEContext().getExternalAccessManager().getNodeResolver());
    }

	/**
	 * Creates an {@link LNCellFormat} that uses an {@link IDENodeReferenceCellEditor} to select a table.
	 *
	 * @param ideContext       The {@link IDEContext}.
	 * @param dpSectionModel   The {@link IDEDPSectionModel}.
	 * @return An {@link LNCellFormat} that uses an {@link IDENodeReferenceCellEditor}.
	 */
	private static LNCellFormat createTableCellFormat(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		// The current attribute node is handed to the editor along with the two accepted node
		// class types.
		AttributeNode attributeNode = (AttributeNode) dpSectionModel.getCurrentNode();

		IDENodeReferenceCellEditor nodeRefCellEditor = new IDENodeReferenceCellEditor(
			ideContext,
			Arrays.asList(NodeClassType.DATA_MODEL_TABLE, NodeClassType.DATA_STRUCTURE_NODE),
			attributeNode);

		LNCellFormat lnCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		lnCellFormat.setCellEditor(nodeRefCellEditor);
		return lnCellFormat;
	}

	/**
	 * The column which references the table.
	 */
	private static class TableReferenceColumn implements Column<TableColumnContainer> {

		private final IDEContext context;
		private final IDEDPSectionModel dpSectionModel;
		private final LNTableCellType cellType = LNTableCellType.createUnique();

		protected TableReferenceColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
			this.context = ideContext;
			this.dpSectionModel = dpSectionModel;
		}

		@Override
		public Object getValue(TableColumnContainer rowObject, int rowNr) {
			// The stored table reference is resolved with the context's node resolver each time
			// the cell is read.
			return rowObject.getTableReference().getNode(context.getExternalAccessManager().getNodeResolver());
		}

		@Override
		public boolean updateRowObject(TableColumnContainer rowObject, Object value, int row) {
			// Accepts a table, or null to clear it. Other values return false and leave the row
			// unchanged.
			if (value instanceof TableDefinitionNode || value == null) {
				return rowObject.setTable((TableDefinitionNode) value, context.getExternalAccessManager().getNodeResolver());
			}
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(TableColumnContainer rowObject) {
			return createTableCellFormat(context, dpSectionModel);
		}

		@Override
		public Data getColumnLabel(int column) {
			return UIText.DE("Tabelle (DE:Datenbank)");
		}

		@Override
		public LNTableCellType getCellType(TableColumnContainer rowObject) {
			return cellType;
		}
	}

	private static class ColumnNameColumn implements Column<TableColumnContainer> {
		private final IDEContext context;
		private final LNTableCellType cellType = LNTableCellType.createUnique();

		protected ColumnNameColumn(IDEContext context) {
			this.context = context;
		}

		@Override
		public Object getValue(TableColumnContainer rowObject, int rowNr) {
			return rowObject.getColumn();
		}

		@Override
		public boolean updateRowObject(TableColumnContainer rowObject, Object value, int row) {
			// Null becomes Name.NIL. Any other value must be a String; for example, "ORDER_ID" is
			// wrapped in a VarChar and then converted to a Name.
			Name name = value == null? Name.NIL : (Name) Name.TYPE.convert(VarChar.valueOf((String) value));
			return rowObject.setColumn(name);
		}

		@Override
		public LNCellFormat getCellFormat(TableColumnContainer rowObject) {
			// A new clone is made per call, so each row's cell editor is attached only to its own
			// format.
			LNCellFormat lnCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

			NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
			TableDefinitionNode tableDefinitionNode = rowObject.getTableReference().getNode(nodeResolver);
			// If the table does not resolve, or has no parent, the plain format is returned with
			// no choice list; this is the case for a row whose table is still unset.
			if (tableDefinitionNode != null && tableDefinitionNode.getParent() != null) {
				// The choices are read from the table each time the format is requested, so later
				// changes to the table's columns show up.
				lnCellFormat.setCellEditor(new ListSelectionField(tableDefinitionNode.getDataColumnsAsList(nodeResolver)));
			}

			return lnCellFormat;
		}

		@Override
		public Data getColumnLabel(int column) {
			return UIText.DE("Spalte");
		}

		@Override
		public LNTableCellType getCellType(TableColumnContainer rowObject) {
			return cellType;
		}
	}

}
