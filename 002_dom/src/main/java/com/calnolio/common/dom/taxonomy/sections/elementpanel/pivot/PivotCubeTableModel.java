/*
 * Backs a pivot tree table whose rows are concepts and dimension nodes and whose columns come from
 * the elements of one column dimension. The constructor flattens that dimension into an ordered
 * list of column objects. Values, writes, cell types, labels and comment keys are delegated to the
 * column at the given index, while this model layers rules for formulas, locking, symbols, editors
 * and context actions on top. A table column index is turned into a leaf position of the shared
 * DimensionColumnHelper by subtracting the leading columns and dividing by the columns per leaf.
 * An invalid setup shrinks the table to one column labelled with the error message.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.ConceptSeparatorElement;
import com.calnolio.common.dom.dashboard.widgets.helper.focus.OriginalConceptElementFocusHelper;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptFolderElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaFieldContainer;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager.LockType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeTreeTableModel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.RowDimensionManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.RowDimensionNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.comments.CommentAddUserAction;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.comments.ShowCommentUserAction;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns.DimensionElementElementColumn;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns.DimensionElementFolderSumColumn;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns.ElementNameColumn;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns.FormulaDimensionElementColumn;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns.PivotCubeTreeTableColumn;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns.PivotDescriptionColumn;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns.TotalSumColumn;
import com.calnolio.common.dom.taxonomy.sections.useractions.FocusOriginalOfReferenceUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.treetable.ColumnLabelRow;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PivotCubeTableModel extends AbstractCubeTreeTableModel {

    /**
     * Number of columns before the first dimension column: 2 with a description column, otherwise
     * 1.
     */
    private final int leadingColumnCount;
    /**
     * Indexed exactly like the table: 0 is the name column, 1 the description column when used,
     * then the dimension columns, with folder sums after their children and the total sum last.
     */
    private final List<PivotCubeTreeTableColumn> columns = new ArrayList<>();
    /**
     * Shared with every dimension column; it maps leaf indexes to column dimension elements and
     * supplies the label row count, the spanning, the row column count and the columns per leaf.
     */
    private final DimensionColumnHelper dimensionColumnHelper;
    private final OriginalConceptElementFocusHelper focusHelper;


    PivotCubeTableModel(PivotCubeContext context, OriginalConceptElementFocusHelper focusHelper) {
        super(context);

        this.focusHelper = focusHelper;

        // Must exist before buildColumns, which reads its debit/credit flag and hands it to every
        // dimension column.
        dimensionColumnHelper = new DimensionColumnHelper(context, isDebitCreditUsed());
        leadingColumnCount = isDescriptionUsed() ? 2 : 1;

        // The column list is filled only here, so its layout is fixed for the life of the model.
        buildColumns();
    }


    /**
     * Same value as leadingColumnCount, computed again from isDescriptionUsed.
     */
    public int getFirstDimensionColumnIndex() {
        return isDescriptionUsed() ? 2 : 1;
    }


    /**
     * Returns null for cells that cannot carry comments, when the value manager holds no comments
     * at all, or when the column gives no field key for the row. Otherwise it returns all comments
     * stored for that key. The cheap hasComments test runs before any key is built.
     */
    public String getCellComment(LNTreeTableCell cell, boolean forTip) {
        final int col = cell.getColumn();
        final Object node = cell.getNode();
        if (!isCommentable(node, col)) {
            return null;
        }
        if (!getValueManager().comment().hasComments()) {
            return null;
        }
        final FieldKey key = columns.get(col).createFieldKey(node);
        return key != null ? getValueManager().comment().getAllComments(key) : null;
    }

    /**
     * Same checks as getCellComment, answering NONE where that method answers null.
     */
    @Override
    public InstanceDocumentCommentManager.CommentState hasComment(Object rowNode, int col) {
        if (!isCommentable(rowNode, col)) {
            return InstanceDocumentCommentManager.CommentState.NONE;
        }
        if (!getValueManager().comment().hasComments()) {
            return InstanceDocumentCommentManager.CommentState.NONE;
        }
        final FieldKey key = columns.get(col).createFieldKey(rowNode);
        return key != null ? getValueManager().comment().hasComment(key) : InstanceDocumentCommentManager.CommentState.NONE;
    }

    // CommentDataSource END

    public @NotNull Data getToolTip(LNTreeTableCell cell, boolean comment) {
        // Header rows use their label text as the tip; a null label falls through to the column
        // checks below.
        final Object row = cell.getNode();
        if (row instanceof ColumnLabelRow) {
            final Object label = getColumnLabel(((ColumnLabelRow)row).getRow(), cell.getColumn());
            if (label != null) {
                return TextBlock.safeValueOf(label.toString());
            }
        }
        final int col = cell.getColumn();
        // Description cells take the tip from the column at index 1, which is the description
        // column whenever one is used; every other cell gets Text.NIL.
        if (isDescriptionColumn(col)) {
            return ((PivotDescriptionColumn)columns.get(1)).getToolTip(cell.getNode());
        }
        return Text.NIL;
    }


    @Override
    public int getColumnCount() {
        // An invalid model shows a single column, and getColumnLabel fills its only header with
        // the invalid message.
        if (isInvalid()) {
            return 1;
        }
        return columns.size();
    }

    public int getColumnLabelRowCount() {
        if (isInvalid()) {
            return 1;
        }
        return dimensionColumnHelper.getColumnLabelRowCount();
    }

    @Override
    public Object getColumnLabel(int row, int col) {

        if (isInvalid()) {
            return getInvalidMessage();
        }
        return columns.get(col).getColumnLabel(row);
    }

    /**
     * Row columns ask the helper how many columns their header spans at this label row, looked up
     * by leaf index; all other columns, and every column of an invalid model, span one.
     */
    public int getColumnLabelSpanning(int row, int col) {
        if (isInvalid()) {
            return 1;
        }
        col++;
        if (isRowColumn(col)) {
            return dimensionColumnHelper.getColumnLabelSpanning(row, getLeafChildIndex(col));
        }
        return 1;
   }

    @Override
    public Object getDataItem(Object rowNode, int col) {
        if (isInvalid()) {
            return null;
        }
       final Object value = columns.get(col).getDataItem(rowNode);
       // For formula concepts in highlight mode, a null value or a zero percentage outside formula
       // and debit/credit columns is shown as the text "ok". Example: a PercentageNumber whose
       // longValue is 0 becomes "ok", one with 3 is returned unchanged.
       if (rowNode instanceof ConceptElement && ((ConceptElement) rowNode).getFieldType().isFormula()) {
           // Formulas should only have a value on the dimension column
           if (isFormulaColumn(col) || isDebitCreditColumn(col)) {
               return value;
           }
           // The container of a formula concept is cast to FormulaFieldContainer, so formula
           // fields must carry that container type.
           if (!((FormulaFieldContainer) ((ConceptElement) rowNode).getContainer()).isHighlightFormulaEnabled()) {
              return value;
           }
           // The && binds tighter than ||, so any null value becomes "ok", not just a null
           // percentage.
           return value == null || value instanceof PercentageNumber && ((PercentageNumber)value).longValue() == 0
                   ? UIText.DE("ok") : value; 
       }
        return value;
    }


    @Override
    public @NotNull Symbol getSymbol(LNTreeTableCell selectedCell) {
        final int columnIndex = selectedCell.getColumn();
        final Object node = selectedCell.getNode();
        if (isDescriptionColumn(columnIndex)) {
            return ((PivotDescriptionColumn)columns.get(columnIndex)).getSymbol(node);
        }
        // The list symbol is offered only on cells the user could edit: not the name column, sums,
        // debit/credit columns, locked rows, columns or keys, write-protected fields or formula
        // columns, nor calculated rows without an unlocked alternative. The scan in
        // isNoUnlockedAlternative comes last, so the cheaper checks can short-circuit it.
        if (columnIndex > 0 && !isSumColumn(columnIndex) &&
            !isDebitCreditColumn(columnIndex) &&
            !isRowLocked(columnIndex, node) &&
            !isFieldWriteProtected(node) &&
            !isFormulaColumn(columnIndex) && 
            !isDimensionKeyLocked(node, columnIndex) && !isNoUnlockedAlternative(node, columnIndex)) {
            
            final Object value = columns.get(columnIndex).getDataItem(node);
            // Anything that is not a FormattedNumber counts as zero, so empty cells can still get
            // the symbol.
            final long longValue = value instanceof FormattedNumber ? ((FormattedNumber)value).longValue() : 0L;
            if (longValue == 0L) {
                if (node instanceof ConceptElement) {
                    final DetailOutlineEnum detailOutline = ((ConceptElement) node).getDetailOutline();
                    // Plain concept rows get the symbol for any detail outline other than none,
                    // with no detail row count.
                    if (detailOutline != null && !detailOutline.isNone()) {
                        return Symbol.TEXT_LIST_16;
                    }
                    return Symbol.NIL;
                } else if (node instanceof RowDimensionNode) {
                    RowDimensionNode rowNode = (RowDimensionNode)node;
                    // A row dimension node without a field counts as NONE and so gets no symbol.
                    final DetailOutlineEnum detailOutline = rowNode.getField() != null ? rowNode.getField().getDetailOutline() : DetailOutlineEnum.NONE;
                    final List<UUID> dims = PivotUtil.createDimensionList(getColumnElement(columnIndex), getContext(), getContext().getAdditionalChildrenManager().getRowDimensionElement(node));
                    boolean detailRow = detailOutline == DetailOutlineEnum.ACCOUNTS || detailOutline == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID || detailOutline == DetailOutlineEnum.VALUE_TRANSACTION;
                    // The symbol stays only while fewer than two detail rows are stored under the
                    // key built from the field, the row's account child key and the cell's
                    // dimensions: 0 or 1 rows show it, 2 rows do not.
                    detailRow = detailRow && getValueManager().read().getDetailOutlineRowCount(
                        InstanceDocumentValueManager.createFieldKey(rowNode.getField(), rowNode.getAccountChildKey(), dims)) < 2;
                    if (detailRow) {
                        return Symbol.TEXT_LIST_16;
                    }
                } else if (node instanceof AdditionalChildrenNode) {
                    // Add a symbol to fields with additional children that have a detail table
                    final ConceptElement field = ((AdditionalChildrenNode) node).getField();
                    final DetailOutlineEnum detailOutline = field.getDetailOutline();
                    final List<UUID> dims = PivotUtil.createDimensionList(getColumnElement(columnIndex), getContext(), getContext().getAdditionalChildrenManager().getRowDimensionElement(node));
                    // Unlike row dimension nodes, VALUE_TRANSACTION does not qualify here; only
                    // the two accounts outlines do.
                    boolean detailRow = detailOutline == DetailOutlineEnum.ACCOUNTS || detailOutline == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID;
                    detailRow = detailRow && getValueManager().read().getDetailOutlineRowCount(
                        InstanceDocumentValueManager.createFieldKey(field, ((AdditionalChildrenNode) node).getAccountChildKey(), dims)) < 2;
                    if (detailRow) {
                        return Symbol.TEXT_LIST_16;
                    }
                }
            }
        }
        return Symbol.NIL;
    }


    /**
     * Column dimension element for col, read from the helper at the column's leaf index and cast
     * to DimensionElementElement.
     */
    DimensionElementElement getColumnElement(int col) {
        return (DimensionElementElement) dimensionColumnHelper.getColumnLabel(-1, getLeafChildIndex(col));
    }


    public LNTableCellType getCellType(Object rowNode, int col) {
        return columns.get(col).getCellType(rowNode);
    }

    @Override
    public UserActionList getUserActionList(LNTreeTableContext cont) {

        UserActionList list = new UserActionList();
        // The selection or its focused cell may be missing; then no concept-specific actions are
        // added.
        final LNTreeTableCell focusedCell = cont.getSelection() == null ? null : cont.getSelection().getFocusedCell();
        final Object selectedNode = focusedCell == null ? null : focusedCell.getNode();
        if (selectedNode instanceof ConceptElement) {
            final ConceptElement selectedConcept = (ConceptElement) selectedNode;
            final FieldType fieldType = selectedConcept.getFieldType();
            if (fieldType.equals(FieldType.REFERENCE)) {
                // For reference fields the original concept is read from the container's
                // "keyReference" value and handed to the focus action.
                list.add(new FocusOriginalOfReferenceUserAction(cont.getUIContext(), focusHelper, (ConceptElement) ((ConceptElement) selectedNode).getContainer().getValue("keyReference")));
            }
            // Concept rows get a new list with a separator before the inherited actions; other
            // rows use the inherited list directly, which may be null and is replaced below once
            // comment actions are needed.
            list.addSeparator();
            list.addAll(super.getUserActionList(cont));
        }
        else {
            list = super.getUserActionList(cont);
        }

        // User Actions for comment data source
        final Object rowNode = cont.getInteractedCell().getNode();
        final int col = cont.getInteractedCell().getColumn();
        if (!isCommentable(rowNode, col)) {
            return list;
        }
        if (list == null) {
            list = new UserActionList();
        }
        final FieldKey key = columns.get(col).createFieldKey(rowNode);
        // Adding a comment needs a key, a value column rather than a debit/credit column, a
        // non-empty stored value and a writable value manager; showing comments is added for every
        // commentable cell, even when the key is null.
        if (key != null && !isDebitCreditColumn(col) && !getValueManager().read().isEmpty(key) && !getValueManager().isReadonly()) {
            list.add(new CommentAddUserAction(cont.getUIContext(), key, getValueManager()));
        }
        list.add(new ShowCommentUserAction(cont.getUIContext(), key, getValueManager()));
        return list;
    }

    @Override
    protected PivotCubeContext getContext() {
        return (PivotCubeContext)super.getContext();
    }


    protected boolean setDataItem(Object node, int col, Object value) {
        // The column object decides whether the write is accepted and reports that in the return
        // value.
        return columns.get(col).setDataItem(node, value);
    }

    /**
     * Description cells get the description column's editor. Value editors are built only for row
     * value columns, outside sum and formula columns, on rows that are neither concept folders nor
     * separators, from a field key of the row's concept, its child key and the dimension list of
     * column and row elements.
     */
    Object createCellValueEditor(Object rowNode, int col, boolean forTip) {
        final PivotCubeContext context = getContext();
        if (isDescriptionColumn(col)) {
            return ((PivotDescriptionColumn)columns.get(col)).createValueEditor(rowNode, context, forTip);
        }
        if (isRowColumn(col) && !isSumColumn(col) && !isFormulaColumn(col) && !(rowNode instanceof ConceptFolderElement) && !(rowNode instanceof ConceptSeparatorElement)) {

            final DimensionElementElementInterface rowElement = context.getAdditionalChildrenManager().getRowDimensionElement(rowNode);
            final FieldDataTypeContainer fieldContainer = context.createFieldContainer(rowNode);
            
            final List<UUID> dims = createDimensionList(col, rowElement);
            
            if (!PivotUtil.isCalculatedElement(context, rowElement)) {
                // Values that cannot be edited inside an explorer column always get a separate
                // editor.
                if (!InstanceDocumentEditorUtil.isEditableInExplorerColumn(fieldContainer.getValueEntryElement(getValueManager().getTaxonomyCache()))) {
                    return getValueManager().read().createValueEditor(InstanceDocumentValueManager.createFieldKey(fieldContainer.getConceptElementUUID(), 
                        fieldContainer.getChildKey(), dims), getContext());
                }
                // Editable values get an editor only for a tip; otherwise null is returned.
                if (forTip) {
                    return getValueManager().read().createValueEditor(InstanceDocumentValueManager.createFieldKey(fieldContainer.getConceptElementUUID(), 
                        fieldContainer.getChildKey(), dims), getContext());
                }
                return null;
            }
            // Calculated row elements follow the same two conditions in a single test.
            if (!InstanceDocumentEditorUtil.isEditableInExplorerColumn(fieldContainer.getValueEntryElement(getValueManager().getTaxonomyCache())) || forTip) {
                final FieldKey key = InstanceDocumentValueManager.createFieldKey(fieldContainer.getConceptElementUUID(), fieldContainer.getChildKey(), dims);
                return getValueManager().read().createValueEditor(key, context);                            
            }
        }
        return null;
    }

   /**
    * Folder sums and the total sum both count, and so do their debit/credit twins, since those use
    * the same classes.
    */
   boolean isSumColumn(final int col) {
       final PivotCubeTreeTableColumn column = columns.get(col);
        return column instanceof TotalSumColumn || column instanceof DimensionElementFolderSumColumn;
    }

    /**
     * Row columns form the half-open range from leadingColumnCount up to leadingColumnCount plus
     * the helper's row column count. Example: with a description column and 6 row columns, columns
     * 2 to 7 qualify and column 8 does not.
     */
    boolean isRowColumn(final int col) {
        if (col < leadingColumnCount) {
            return false;
        }
        if (col >= leadingColumnCount + dimensionColumnHelper.getRowColumnCount()) {
            return false;
        }
        return true;

    }

    
    /**
     * Decided by the helper's leaf node at this column's leaf index, so a value column and its
     * debit/credit twin give the same answer.
     */
    boolean isFormulaColumn(int col) {
        final Object leafNode = dimensionColumnHelper.getLeafNode(getLeafChildIndex(col));
        return leafNode instanceof FormulaDimensionElementElement;
    }

    /**
     * Among row columns, each leaf owns getRowColumnsPerLeafChild consecutive columns and only the
     * first of them holds the value. Example: with a leading count of 1 and two columns per leaf,
     * column 3 (offset 2) is a value column and column 4 (offset 3) a debit/credit column.
     */
    boolean isDebitCreditColumn(int col) {
        if (!dimensionColumnHelper.isShowDebitCreditColumn()) {
            return false;
        }
        return (col - leadingColumnCount) % dimensionColumnHelper.getRowColumnsPerLeafChild() != 0;
    }

    boolean isDescriptionColumn(int col) {
        return isDescriptionUsed() && col == 1;
    }

    boolean isFirstColumn(int col) {
        return col == 0;
    }
    
    /**
     * True when a calculated row element in a row column has no visible element in its dimension
     * that could be edited instead. For each candidate the key set is copied, the row element's ID
     * is swapped for the candidate's, and both the candidate and the resulting key must be free of
     * dialog-edition locks. Non-calculated rows, rows without a field or row element, and non-row
     * columns give false.
     */
    boolean isNoUnlockedAlternative(Object rowNode, int col) {
        final ConceptElement field = CubeContext.getField(rowNode);
        final DimensionElementElementInterface rowElement = getContext().getAdditionalChildrenManager().getRowDimensionElement(rowNode);
        if (field == null || rowElement == null || !rowElement.isCalculated() || !isRowColumn(col)) {
            return false;
        }
        Set<UUID> keys = getDimensionKeySet(rowNode, col);
        return getValueManager().getTaxonomyCache().getAllDimensionElementElements(rowElement.getElementID()).stream().filter(dee -> {
            if (!RowDimensionManager.isVisibleElement(dee, getContext())) return false;
            // A fresh copy per candidate keeps one swap from leaking into the next candidate's
            // check.
            final Set<UUID> alternativeKeys = new HashSet<>(keys);
            alternativeKeys.remove(rowElement.getElementID());
            alternativeKeys.add(dee.getElementID());
            // check locking
            if (getValueManager().isElementLockedFor(dee, LockType.DIALOG_EDITION).isElementLocked()) return false;
            if (getValueManager().isDimensionKeyLockedFor(field, alternativeKeys, LockType.DIALOG_EDITION).isElementLocked()) return false;
            return true;
        }).findFirst().isEmpty();
    }

    /**
     * Checks the full key of column element, form dimensions and row element against
     * dialog-edition locks; cells outside row columns or without a field never count as locked
     * here.
     */
    boolean isDimensionKeyLocked(Object rowNode, int col) {
        final ConceptElement field = CubeContext.getField(rowNode);
        if (field == null || !isRowColumn(col)) return false;
        return getValueManager().isDimensionKeyLockedFor(field, getDimensionKeySet(rowNode, col), LockType.DIALOG_EDITION).isElementLocked();
    }

    @Override
    protected boolean isInvalid() {
        // The message is rebuilt on every call, so each validity check re-reads the helper and the
        // other dimensions' selections.
        return !getInvalidMessage().isNIL();
    }


    /**
     * Combines locks with OR: the column element (skipped for sum columns), every form dimension
     * element and the row's additional element. A calculated additional element adds its lock only
     * on rows with a plain detail outline.
     */
    boolean isRowLocked(final int slaveCol, @Nullable final Object rowNode) {
        boolean locked = false;
        if (!isSumColumn(slaveCol)) {
            locked = isLockedElement(getColumnElement(slaveCol));

        }
        for (UUID uuid : getContext().getDimensionUuids()) {
            // Form dimension UUIDs that resolve to null count as unlocked through isLockedElement.
            locked |= isLockedElement(getValueManager().getTaxonomyCache().getDimensionElementForUUID(uuid));
        }
        final DimensionElementElementInterface addElement = getContext().getAdditionalChildrenManager().getRowDimensionElement(rowNode);
        if (addElement != null) {
            if (isPlainDetailOutline(rowNode)) {
                locked |= isLockedElement(addElement);
            } else if (!addElement.isCalculated()){
                // Calculated dimension elements should be always editable!
                locked |= isLockedElement(addElement);
            }
        }
        return locked;
    }

    
    /**
     * Plain means no outline, NONE or VALUE_TRANSACTION. Concept rows use their own outline; row
     * dimension nodes use their field's outline but are never plain when they are leaf nodes; any
     * other node is not plain.
     */
    private boolean isPlainDetailOutline(@Nullable final Object rowNode) {
         if (rowNode instanceof ConceptElement) {
             final DetailOutlineEnum detailOutline = ((ConceptElement)rowNode).getDetailOutline();
             return detailOutline == DetailOutlineEnum.VALUE_TRANSACTION || detailOutline == DetailOutlineEnum.NONE || detailOutline == null;
         } else if (rowNode instanceof RowDimensionNode) {
             RowDimensionNode rowDimensionNode = (RowDimensionNode)rowNode;
             final DetailOutlineEnum detailOutline = rowDimensionNode.getField().getDetailOutline();
             if (rowDimensionNode.isLeafNode()) {
                 return false;
             } else if (detailOutline == DetailOutlineEnum.VALUE_TRANSACTION || detailOutline == DetailOutlineEnum.NONE || detailOutline == null) {
                 return true;
             }
         }
         return false;
    }


    /**
     * Walks the column dimension depth first with a deque, skipping null and hidden nodes; the
     * children of a hidden folder are never queued.
     */
    private void buildColumns() {
        columns.add(new ElementNameColumn());
        if (isDescriptionUsed()) {
            columns.add(new PivotDescriptionColumn());
        }
        final DimensionElement columnDimension = getContext().getColumnDimension();
        final Set<UUID> hidden = getContext().getHiddenUUIDs(columnDimension);
        final Set<DimensionElementFolderElement> sums = new HashSet<>();
        final Deque<Object> pendingDeque = new ArrayDeque<>(columnDimension.getChildren());
        final boolean debcred = dimensionColumnHelper.isShowDebitCreditColumn();
        while(!pendingDeque.isEmpty()) {
            // Every queued child is cast to AbstractDOMNode, and nodes that are not formula
            // elements, plain elements or folders add no column.
            final AbstractDOMNode element = (AbstractDOMNode) pendingDeque.remove();
            if (element != null && !hidden.contains(element.getElementID())) {
                // Formula elements are tested before plain elements so they get a
                // FormulaDimensionElementColumn.
                if (element instanceof FormulaDimensionElementElement) {
                    columns.add(new FormulaDimensionElementColumn(getContext(), dimensionColumnHelper, (FormulaDimensionElementElement) element, PivotCubeTreeTableColumn.ValueType.VALUE));
                    if (debcred) {
                        columns.add(new FormulaDimensionElementColumn(getContext(), dimensionColumnHelper, (FormulaDimensionElementElement) element, PivotCubeTreeTableColumn.ValueType.DEBIT_CREDIT_VALUE));
                    }

                } else if (element instanceof DimensionElementElement) {
                    columns.add(new DimensionElementElementColumn(getContext(), dimensionColumnHelper, (DimensionElementElement) element, PivotCubeTreeTableColumn.ValueType.VALUE));
                    if (debcred) {
                        columns.add(new DimensionElementElementColumn(getContext(), dimensionColumnHelper, (DimensionElementElement) element, PivotCubeTreeTableColumn.ValueType.DEBIT_CREDIT_VALUE));
                    }

                } else if (element instanceof DimensionElementFolderElement) {
                    final DimensionElementFolderElement folder = (DimensionElementFolderElement) element;
                    if (!sums.contains(element)) {
                        sums.add(folder);
                        // Children go first; the folder is queued again after them to emit its sum column
                        final ArrayList<Object> tempDeque = new ArrayList<>(pendingDeque);
                        pendingDeque.clear();
                        pendingDeque.addAll(folder.getChildren());
                        if (folder.isShowSum()) {
                            // The folder is queued again only if at least one of its calculated
                            // relevant elements is not hidden; otherwise it adds no sum column.
                            final List<UUID> columnElements = folder.getCalculatedRelevantElements().stream().map(DimensionElementElementInterface::getElementID).filter(e -> !hidden.contains(e)).collect(Collectors.toList());
                            if (!columnElements.isEmpty()) {
                                pendingDeque.add(folder);
                            }
                        }
                        pendingDeque.addAll(tempDeque);
                    } else {
                        // Second visit, recognised through the sums set: the folder has been
                        // expanded already, so it now yields its sum column and, if shown, its
                        // debit/credit twin.
                        columns.add(new DimensionElementFolderSumColumn(getContext(), dimensionColumnHelper, folder, PivotCubeTreeTableColumn.ValueType.VALUE));
                        if (debcred) {
                            columns.add(new DimensionElementFolderSumColumn(getContext(), dimensionColumnHelper, folder, PivotCubeTreeTableColumn.ValueType.DEBIT_CREDIT_VALUE));
                        }
                    }
                }
            }
        }
        // The total sum columns are added after the walk, so they are always the last columns.
        if (columnDimension.isShowSum()) {
            columns.add(new TotalSumColumn(getContext(), dimensionColumnHelper, columnDimension, PivotCubeTreeTableColumn.ValueType.VALUE));
            if (debcred) {
                columns.add(new TotalSumColumn(getContext(), dimensionColumnHelper, columnDimension, PivotCubeTreeTableColumn.ValueType.DEBIT_CREDIT_VALUE));
            }
        }
    }

    
    /**
     * Null counts as unlocked; any element that is not a DimensionElementElement counts as locked
     * without asking the value manager.
     */
    private boolean isLockedElement(DimensionElementElementInterface dee) {
        if (dee == null) return false;
        if (!(dee instanceof DimensionElementElement)) return true;
        
        return getValueManager().isElementLockedFor((DimensionElementElement)dee, LockType.DIALOG_EDITION).isElementLocked();
    }

    
    private List<UUID> createDimensionList(int col, DimensionElementElementInterface rowElement) {
        // The helper's leaf node is cast to DimensionElementElement; createCellValueEditor, the
        // only caller, has already excluded sum and formula columns.
        final DimensionElementElement columnElement = (DimensionElementElement) dimensionColumnHelper.getLeafNode(getLeafChildIndex(col));
        return PivotUtil.createDimensionList(columnElement, getContext(), rowElement);
    }
    
    
    private Set<UUID> getDimensionKeySet(Object rowNode, int col) {
        // The assert states the precondition that col is a row column; both callers check
        // isRowColumn first.
        assert isRowColumn(col);
        
        // A set, so a UUID shared by the column, form and row dimensions appears only once.
        final Set<UUID> dims = new HashSet<>();
        // Add custom dimension
        final DimensionElementElement columnElement = getColumnElement(col);
        if (columnElement != null) {
            dims.add(columnElement.getUUID());
        }
        // Add form dimensions
        dims.addAll(getContext().getDimensionUuids());
        // Add additional dimension if any
        final DimensionElementElementInterface rowElement = getContext().getAdditionalChildrenManager().getRowDimensionElement(rowNode);
        if (rowElement != null) {
            dims.add(rowElement.getUUID());
        }
        return dims;
    }


    private int getLeafChildIndex(int col) {
        // Each leaf owns getRowColumnsPerLeafChild columns after the leading ones. Example: with a
        // leading count of 2 and two columns per leaf, column 5 maps to (5 - 2) / 2 = 1; leading
        // columns give zero or a negative quotient, which is clamped to 0.
        return Math.max(0, (col - leadingColumnCount) / dimensionColumnHelper.getRowColumnsPerLeafChild());
    }


    /**
     * At most one message is appended: the missing-elements text when the helper reports no row
     * columns, otherwise the missing-selection text once, at the first other dimension without a
     * selection.
     */
    private @NotNull UITextBlock getInvalidMessage() {
        final UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
        // A null column dimension throws instead of producing a message, so isInvalid and every
        // method that calls it, such as getColumnCount, can throw too.
        if (getContext().getColumnDimension() == null){
           throw new IllegalStateException("snh");
        }

        if (dimensionColumnHelper.getRowColumnCount() == 0) {
            // Tells the user that the column dimension, named by its identifier, has no dimension
            // elements.
            builder.append(UIText.textDE("Die Spaltendimension '%1' verfügt über keine Dimensionselemente.")
            .param("%1", Text.valueOf(getContext().getColumnDimension().getIdentifier())).build());
        } else {
            for (DimensionElement dimension : getContext().getOtherDimensions()) {
                if (getContext().getSelection(dimension) == null) {
                    builder.append(UIText.DE("Es sind noch nicht alle Dimensionselemente ausgewählt!"));
                    break;
                }
            }
        }
        return builder.toUITextBlock();
    }
}
