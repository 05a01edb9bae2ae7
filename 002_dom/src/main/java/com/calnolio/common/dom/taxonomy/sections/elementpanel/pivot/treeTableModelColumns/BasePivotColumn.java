/*
 * Base column for the pivot tree table, tied to one DOM node of the column dimension tree and
 * reading its cell values through the context's value manager. It builds header labels from the
 * node's place among its parent's visible children and picks the cell editor type per row. For
 * each cell it builds a field key from the row's concept UUID, child key and a dimension key from
 * PivotUtil, then reads either a display value or a debit/credit value depending on the value
 * type. Subclasses choose the dimension element and row dimension passed to readValue and
 * buildFieldKey.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.FieldChildRowNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.DimensionColumnHelper;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotCubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotUtil;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

abstract class BasePivotColumn implements PivotCubeTreeTableColumn {
    private final PivotCubeTreeTableColumn.ValueType valueType;
    private final DimensionColumnHelper columnHelper;
    private final AbstractDOMNode node;
    /**
     * Fixed once in the constructor from the visible children at that moment; if the node is not
     * among them, indexOf gives -1 and the flag is false.
     */
    private final boolean isFirstChild;
    private final PivotCubeContext context;

    BasePivotColumn(PivotCubeContext context, DimensionColumnHelper columnHelper, AbstractDOMNode node, PivotCubeTreeTableColumn.ValueType valueType) {
        this.context = context;
        this.columnHelper = columnHelper;
        this.node = node;
        this.valueType = valueType;
        // A parent is required: with assertions disabled, a root node would pass a null parent to
        // getVisibleChildren.
        AbstractDOMNode parent = node.getParent();
        assert parent != null;

        // only the first visible child of its parent shows the parent folder labels
        this.isFirstChild = columnHelper.getVisibleChildren(parent).indexOf(node) == 0;
    }

    @Override
    public Object getColumnLabel(int level) {
        // Level -1 asks for the leaf header row, which shows the column's own node (or what a
        // subclass returns from getLeafLabelRowObject).
        if(level == -1) {
            return this.getLeafLabelRowObject();
        } else {
            // Only the first visible sibling carries the ancestor folder label, so a folder
            // appears once above its group. For example, with visible children A, B and C under
            // folder F, A returns F and B and C return null. Ancestors that are DimensionElements
            // are never shown as folder labels.
            if(this.isFirstChild) {
                AbstractDOMNode parent = this.columnHelper.getParentFolder(this.node, level);
                return parent instanceof DimensionElement ? null : parent;
            } else {
                return null;
            }
        }
    }

    @Override
    public final LNTableCellType getCellType(Object row) {
        // In a debit/credit column, every row uses the shared debitCredit type regardless of the
        // row object; other columns derive the type from the row.
        return this.valueType == PivotCubeTreeTableColumn.ValueType.DEBIT_CREDIT_VALUE?debitCreditCellType:this.cellTypeFor(row);
    }

    public PivotCubeTreeTableColumn.ValueType getValueType() {
        return this.valueType;
    }

    Object getLeafLabelRowObject() {
        return this.node;
    }

    /**
     * The key combines the concept UUID and child key from the container with the dimension key of
     * this column and, if given, the row dimension.
     */
    FieldKey buildFieldKey(DimensionElementElementInterface dimension, FieldDataTypeContainer container, @Nullable DimensionElementElementInterface rowDimension) {
        return InstanceDocumentValueManager.createFieldKey(container.getConceptElementUUID(), container.getChildKey(), this.dimensionKey(dimension, rowDimension));
    }

    Object readValue(DimensionElementElementInterface dimension, FieldDataTypeContainer container, @Nullable DimensionElementElementInterface rowDimension) {
        InstanceDocumentValueManager valueManager = this.context.getValueManager();
        // The detail outline of the value entry element picks which display read is used. Explorer
        // column index 0 gives getDisplayValueForExplorerColumn without an outline and
        // getDisplayValue with one; any other index reads the debit/credit value in both branches.
        // The field key is rebuilt for each read.
        if(container.getValueEntryElement(valueManager.getTaxonomyCache()).getDetailOutline() == null) {
            return this.valueType.getExplorerColumnIndex() == 0?valueManager.read().getDisplayValueForExplorerColumn(this.buildFieldKey(dimension, container, rowDimension)):valueManager.read().getDebitCredit(this.buildFieldKey(dimension, container, rowDimension));
        } else {
            return this.valueType.getExplorerColumnIndex() == 0?valueManager.read().getDisplayValue(this.buildFieldKey(dimension, container, rowDimension)):valueManager.read().getDebitCredit(this.buildFieldKey(dimension, container, rowDimension));
        }
    }

    List<UUID> dimensionKey(DimensionElementElementInterface dimension, @Nullable DimensionElementElementInterface rowDimension) {
        return PivotUtil.createDimensionKey(dimension, this.context, rowDimension);
    }

    PivotCubeContext getContext() {
        return this.context;
    }

    /**
     * Returns null for rows that are neither a ConceptElement nor a FieldChildRowNode, and for
     * concepts without a data type. Otherwise the data type builds the cell type from the
     * concept's decimals, as read through the value manager.
     */
    private LNTableCellType cellTypeFor(Object row) {
        ConceptElement conceptElement = null;
        if(row instanceof ConceptElement) {
            conceptElement = (ConceptElement)row;
        } else if(row instanceof FieldChildRowNode) {
            conceptElement = ((FieldChildRowNode)row).getField();
        }

        if(conceptElement != null) {
            DataType dataType = conceptElement.getDataType();
            if(dataType != null) {
                return dataType.getCellType(InstanceDocumentEditorUtil.getDecimals(this.context.getValueManager(), conceptElement));
            }
        }

        return null;
    }

    /**
     * One instance is shared by all columns, because it has no per-row state.
     */
    private static final LNTableCellType debitCreditCellType = new LNTableCellType("debitCredit");
}
