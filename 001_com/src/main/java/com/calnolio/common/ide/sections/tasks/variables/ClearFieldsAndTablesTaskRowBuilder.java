/*
 * Builds the rows for a task that lists field and table nodes: an insert-node action row, then a
 * single-column list editor persisted under "itemsToDeleteKey". ItemToClearListModel decides what
 * may be added. A new master value must pass the superclass check, be a FIELD or TABLE node, and
 * not already appear in the list by UUID. Rows and copies are built as ItemToClear objects through
 * the node resolver. NodeToClearColumn shows the resolved node of each row and accepts only field
 * or table nodes as edits.
 */
package com.calnolio.common.ide.sections.tasks.variables;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.tasks.variables.ClearFieldsAndTablesTaskNode;
import com.calnolio.common.ide.nodes.tasks.variables.ClearFieldsAndTablesTaskNode.ItemToClear;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.sections.rows.rowbuilder.InsertNodeActionRowBuilder;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class ClearFieldsAndTablesTaskRowBuilder implements RowBuilder {
	
	private static class ItemToClearListModel extends AbstractIDEListEditorModel<ItemToClear> {
		
		/**
		 * Shared by the insert check and by both cell editors, so changing it changes what can be
		 * picked and what can be added.
		 */
		private static final List<NodeClassType> allowedNodeClassTypes =
				Arrays.asList(NodeClassType.FIELD, NodeClassType.TABLE);

		private final ClearFieldsAndTablesTaskNode task;
		/**
		 * Format used for the empty insertion row; the constructor gives it its own node-reference
		 * editor tied to the task node.
		 */
		private final LNCellFormat emptyRowFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		
		private ItemToClearListModel(ClearFieldsAndTablesTaskNode task, IDEContext ideContext, IDEDPSectionModel model, String keyModelProperty) {
			super(ideContext, model, keyModelProperty, 0, new NodeToClearColumn(ideContext, task));
			this.task = task;
			emptyRowFormat.setCellEditor(new IDENodeReferenceCellEditor(ideContext, allowedNodeClassTypes, task));
		}
		
		@Override
		public boolean isMasterColumnValueInsertable(Object newValue) {
			// All three conditions must hold. For example, a table node already present in another
			// row fails isAlreadyListed, and a node of any other class type fails isClearableNode.
			return super.isMasterColumnValueInsertable(newValue) && isClearableNode(newValue) &&
				   !isAlreadyListed(newValue, getList());
		}
		
		@Override
		protected ItemToClear createNewRowObject(int row, Object value) {
			// The value is cast to IDENode, so a non-node value here throws ClassCastException.
			return new ItemToClear(task, getIDEContext().getExternalAccessManager().getNodeResolver(), (IDENode) value);
		}
		
		@Override
		protected ItemToClear createCopy(ItemToClear orig) {
			return ItemToClear.createCopy(orig, getIDEContext().getExternalAccessManager().getNodeResolver());
		}
		
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return emptyRowFormat;
		}
		
		private boolean isClearableNode(@Nullable Object newValue) {
			return newValue != null && newValue instanceof AbstractIDENode
					&& allowedNodeClassTypes.contains(((AbstractIDENode)newValue).getNodeClassType());
		}
		
		/**
		 * Compares by UUID with each row's resolved node. It accepts either an ItemToClear, which
		 * is resolved first, or an IDENode; any other value counts as not listed. Rows whose node
		 * no longer resolves (null) are skipped.
		 */
		private boolean isAlreadyListed(@Nullable Object newValue, List<ItemToClear> list) {
			NodeResolver nodeResolver = getIDEContext().getExternalAccessManager().getNodeResolver();
			
			IDENode newNode = null;
			if (newValue instanceof ItemToClear)
				newNode = ((ItemToClear) newValue).getNodeToClear(nodeResolver);
			else if (newValue instanceof IDENode)
				newNode = (IDENode) newValue;
			else 
				return false;
			
			for (ItemToClear ci : list) {
				IDENode nodeToClear = ci.getNodeToClear(nodeResolver);
				if (nodeToClear != null && nodeToClear.getUUID().equals(newNode.getUUID())) {
					return true;
				}
			}
			return false;
		}
		
		private static class NodeToClearColumn implements Column<ItemToClear> {

			private final NodeResolver nodeResolver;
			private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			
			private NodeToClearColumn(IDEContext ideContext, IDENode currentNode) {
				nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
				cellFormat.setCellEditor(new IDENodeReferenceCellEditor(ideContext, allowedNodeClassTypes, currentNode));
			}
			
			@Override
			public Data getColumnLabel(int columnIndex) {
				return UIText.DE("Feld oder Tabelle");
			}

			@Override
			public Object getValue(ItemToClear item, int row) {
				// The stored reference is resolved again on every read.
				return item.getNodeToClear(nodeResolver);
			}

			@Override
			public boolean updateRowObject(ItemToClear item, Object newValue, int row) {
				// Only IDEFieldNode or IDETableNode edits are accepted; anything else returns
				// false and the row is left unchanged. Otherwise the result of setNodeToClear is
				// passed on.
				if (!(newValue instanceof IDEFieldNode || newValue instanceof IDETableNode)) {
					return false;
				}
				return item.setNodeToClear((IDENode) newValue, nodeResolver);
			}

			@Override
			public LNCellFormat getCellFormat(ItemToClear item) {
				return cellFormat;
			}

			@Override
			public LNTableCellType getCellType(ItemToClear item) {
				// A new unique cell type is created on every call.
				return LNTableCellType.createUnique();
			}
		}
	}
	
	/**
	 * Shared instance; create builds new widgets on each call.
	 */
	public static final RowBuilder DEFAULT_ROW_BUILDER = new ClearFieldsAndTablesTaskRowBuilder();
	
	@Override
	public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		// The section's current node must be a ClearFieldsAndTablesTaskNode, or this cast throws
		// ClassCastException.
		ClearFieldsAndTablesTaskNode task = (ClearFieldsAndTablesTaskNode) dpSectionModel.getCurrentNode();
		ListEditor itemsToClearEditor = new ListEditor(new ItemToClearListModel(task, ideContext, dpSectionModel, "itemsToDeleteKey"));
		// The insert-action row is added before the list row and works on the same editor
		// instance.
		new InsertNodeActionRowBuilder(itemsToClearEditor).create(rowPanel, ideContext, dpSectionModel);
		rowPanel.addRow(
				LNLabel.createCaption(UIText.DE("Felder und Tabellen:")),
				new DefaultMainComponent(itemsToClearEditor),
				FormAlignment.HORIZONTAL_FILL
		);
	}
}
