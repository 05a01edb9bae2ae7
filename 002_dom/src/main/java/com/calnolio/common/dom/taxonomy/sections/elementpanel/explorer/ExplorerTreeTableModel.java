/*
 * Serves as the tree table model for the explorer view. It holds the ordered list of column types
 * that are shown and maps each one to an ExplorerColumn, to which data, labels, symbols, tooltips,
 * cell types, editors and writes for that view index are delegated. Value and comment state come
 * from the instance document value manager of the base model. The context menu is built from the
 * focused cell and the interacted cell. Explorer-column cells get navigation and cut/copy actions,
 * other cells get the base model's actions, and commentable cells also get comment actions.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.widgets.helper.focus.OriginalConceptElementFocusHelper;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaFieldContainer;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeTreeTableModel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.comments.CommentAddUserAction;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.comments.ShowCommentUserAction;
import com.calnolio.common.dom.taxonomy.sections.useractions.AsRootUserAction;
import com.calnolio.common.dom.taxonomy.sections.useractions.CutOrCopyNodeUserAction;
import com.calnolio.common.dom.taxonomy.sections.useractions.FocusOriginalOfReferenceUserAction;
import com.calnolio.common.dom.taxonomy.sections.useractions.FolderUpUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.jetbrains.annotations.NotNull;

final class ExplorerTreeTableModel extends AbstractCubeTreeTableModel {

	/**
	 * Columns objects in view order.
	 */
	private final List<ExplorerColumnType> columns = FastList.newListWith(ExplorerColumnType.values());
	/**
	 * Built once in the constructor and holding only the shown column types, so its size is the
	 * column count.
	 */
	private final Map<ExplorerColumnType, ExplorerColumn> columnMap = new HashMap<>();
	/**
	 * Passed to the action that jumps from a REFERENCE field to its original element.
	 */
	private final OriginalConceptElementFocusHelper focusHelper;
	private CubeContext cubeContext;
	/**
	 * Read for the current selection when the context menu is built.
	 */
	private LNTreeTable treeTable;

	public ExplorerTreeTableModel(OriginalConceptElementFocusHelper focusHelper, CubeContext cubeContext, LNTreeTable ttable) {
		super(cubeContext);
		// Columns are removed before the map is filled, so view indices shift. For example,
		// without the debit/credit column, each later type sits one index lower than in values().
		if (!isDebitCreditUsed()) {
			columns.remove(ExplorerColumnType.SH_FLAG);
		}
		if (!isDescriptionUsed()) {
			columns.remove(ExplorerColumnType.DESCRIPTION);
		}
		for (ExplorerColumnType columnType : columns) {
			// Every column is created with the debit/credit flag, which lets the value column
			// widen its header span to cover the debit/credit column.
			columnMap.put(columnType, columnType.create(isDebitCreditUsed()));
		}
		this.focusHelper = focusHelper;
		treeTable = ttable;
		this.cubeContext = cubeContext;
	}

	public ExplorerColumn getExplorerColumn(int columnIndex) {
		// Returns null for a type that has no entry. Because the map is filled from the same list,
		// any valid view index resolves.
		return columnMap.get(getColumn(columnIndex));
	}

	/**
	 * Returns the column type for this view column index.
	 * 
	 * If the debit/credit or description column is not used, the column type at the view index might differ from the static {@link ExplorerColumnType#values()} index.
	 */
	public ExplorerColumnType getColumn(int columnIndex) {
		return columns.get(columnIndex);
	}

	@Override
	public int getColumnCount() {
		return columnMap.size();
	}

	public int getColumnLabelRowCount() {
		// The explorer uses a single header row.
		return 1;
	}

	@Override
	public Object getColumnLabel(int rowIndex, int columnIndex) {
		ExplorerColumn column = getExplorerColumn(columnIndex);
		return column.getColumnLabel();
	}

	public int getColumnLabelSpanning(int rowIndex, int columnIndex) {
		// The spanning is read from the column at the index given.
		ExplorerColumn column = getExplorerColumn(columnIndex);
		return column.getColumnLabelSpanning();
	}

	@Override
	public Object getDataItem(Object o, int columnIndex) {
		// The column computes the raw value; formula fields are post-processed below.
		Object result = getExplorerColumn(columnIndex).getDataItem(o, getContext());
		if (o instanceof ConceptElement) {
			ConceptElement conceptElement = (ConceptElement) o;
			if (conceptElement.getFieldType().isFormula()) {
				if (getExplorerColumn(columnIndex) instanceof ValueExplorerColumn && ((FormulaFieldContainer) conceptElement.getContainer()).isHighlightFormulaEnabled()) {
					// In the value column, a formula field with highlighting enabled shows "ok"
					// when its result is null or a PercentageNumber whose long value is 0. The
					// cell format model then colours that text.
					if (result == null || (result instanceof PercentageNumber && ((PercentageNumber) result).longValue() == 0)) {
						result = UIText.DE("ok");
					}
				}
			}
		}
		return result;
	}

	@NotNull
	@Override
	public Symbol getSymbol(LNTreeTableCell cell) {
		// The base symbol serves as the default, and the column may replace it only for DOM nodes.
		Symbol symbol = super.getSymbol(cell);
		if (cell.getNode() instanceof AbstractDOMNode) {
			return getExplorerColumn(cell.getColumn()).getSymbol(cell.getNode(), symbol);
		}
		return symbol;
	}

	@NotNull
	public Data getToolTip(LNTreeTableCell cell, boolean isTreeColumn) {
		// The tree-column flag is not used, so the tooltip always comes from the column at the
		// cell's index.
		return getExplorerColumn(cell.getColumn()).getToolTip(cell.getNode());
	}

	public LNTableCellType getCellType(Object node, int columnIndex) {
		return getExplorerColumn(columnIndex).getCellType(node, getContext());
	}

	@Override
	public UserActionList getUserActionList(LNTreeTableContext context) {
		UserActionList actions = new UserActionList();
		// The focused cell is null when nothing is selected, and then only the comment actions
		// below can be added.
		LNTreeTableCell lastFocusedCell = treeTable.getSelectionModel().getSelection() == null ? null
				: treeTable.getSelectionModel().getSelection().getFocusedCell();
		Object focNode = null;
		if(lastFocusedCell!=null){
			int column = lastFocusedCell.getColumn();
			focNode = getFocusedNode();
			// The explorer column gets navigation actions and disables the table's own cut/paste
			// entries. Any other column turns those entries back on and uses the base model's
			// action list.
			if(column==EXPLORER_COLUMN) {
				treeTable.setAddCPMenuItems(false);
				actions.add(AsRootUserAction.createWithCubeContextAsRootUserAction(cubeContext, treeTable));
				actions.add(new FolderUpUserAction(cubeContext.getUIContext(), treeTable));
				if (focNode instanceof ConceptElement) {
					// A REFERENCE field offers a jump to the element stored under "keyReference"
					// in its container.
					if (((ConceptElement) focNode).getFieldType().equals(FieldType.REFERENCE)) {
						actions.add(new FocusOriginalOfReferenceUserAction(cubeContext.getUIContext(), focusHelper,
																		   (ConceptElement) ((ConceptElement) focNode)
																				   .getContainer()
																				   .getValue("keyReference")));
					}
				}
				actions.addSeparator();
				actions.add(new CutOrCopyNodeUserAction(cubeContext, focNode.toString(), false));
			} else {
				treeTable.setAddCPMenuItems(true);
				actions = super.getUserActionList(context);
			}
		}

		// Comment actions follow the interacted cell, which can differ from the focused cell used
		// above.
		Object node = context.getInteractedCell().getNode();
		int column = context.getInteractedCell().getColumn();

		if(isCommentable(node,column)) {
			final Object dataItem = getDataItem(node, column);
			final Data itemValue = dataItem instanceof Data ? (Data) dataItem : null;
			// The base action list may be null, so a fresh list is created before comment actions
			// are appended.
			if (actions == null) {
				actions = new UserActionList();
			}
			FieldKey fieldKey;
			// Additional child nodes are addressed with their account child key as well as their
			// field. Plain fields use the field alone.
			if (node instanceof AdditionalChildrenNode) {
				fieldKey = InstanceDocumentValueManager.createFieldKey(
						CubeContext.getField(node),
						((AdditionalChildrenNode) node).getAccountChildKey());
			} else {
				fieldKey = InstanceDocumentValueManager.createFieldKey(CubeContext.getField(node));
			}

			// Adding a comment is offered only on a non-empty value cell while the manager is
			// writable. Showing comments is offered on every commentable cell.
			if (getExplorerColumn(column) instanceof ValueExplorerColumn && !getValueManager().read().isEmpty(fieldKey) &&
					!getValueManager().isReadonly()) {
				actions.add(new CommentAddUserAction(context.getUIContext(), fieldKey, getValueManager()));
			}
			actions.add(new ShowCommentUserAction(context.getUIContext(), fieldKey, getValueManager()));
		}
		return actions;
	}

	@Override
	protected boolean isInvalid() {
		return false; // Explorer has no "invalid elements" definition
	}

	public String getCellComment(LNTreeTableCell cell, boolean selected) {
		Object node = cell.getNode();
		// The global hasComments check skips key building when the document holds no comments at
		// all. In that case, or for a cell that cannot be commented, the result is null.
		if(isCommentable(node,cell.getColumn()) && getValueManager().comment().hasComments()) {
			FieldKey fieldKey;
			if (node instanceof AdditionalChildrenNode) {
				fieldKey = InstanceDocumentValueManager.createFieldKey(CubeContext.getField(node),
						((AdditionalChildrenNode) node).getAccountChildKey());
			} else {
				ConceptElement element = CubeContext.getField(node);
				fieldKey = InstanceDocumentValueManager.createFieldKey(element);
			}
			return getValueManager().comment().getAllComments(fieldKey);
		}
		return null;
	}

	@Override
	public InstanceDocumentCommentManager.CommentState hasComment(Object node, int column) {
		// This uses the same key rules as getCellComment. The returned state drives the corner
		// border in ExplorerCellFormatModel.
		if(isCommentable(node,column) && getValueManager().comment().hasComments()) {
			FieldKey fieldKey;
			if (node instanceof AdditionalChildrenNode) {
				fieldKey = InstanceDocumentValueManager.createFieldKey(CubeContext.getField(node),
						((AdditionalChildrenNode) node).getAccountChildKey());
			} else {
				ConceptElement element = CubeContext.getField(node);
				fieldKey = InstanceDocumentValueManager.createFieldKey(element);
			}
			return getValueManager().comment().hasComment(fieldKey);
		}
		return InstanceDocumentCommentManager.CommentState.NONE;
	}

	protected boolean setDataItem(Object node, int columnIndex, Object item) {
		// Writes are delegated to the column, whose boolean tells whether the value was stored.
		return getExplorerColumn(columnIndex).setDataItem(node, item, getContext());
	}

	Object createValueEditor(Object node, int columnIndex, boolean applyDataTypeRestrictions) {
		return getExplorerColumn(columnIndex).createValueEditor(node, getContext(), applyDataTypeRestrictions);
	}

	private Object getFocusedNode(){
		// Reads the last node of the focused cell's tree path. The caller has already checked that
		// a focused cell exists.
		return treeTable.getSelectionModel().getSelection().getFocusedCell().getTreePath().getLastPathComponent();
	}
}
