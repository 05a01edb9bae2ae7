/*
 * Pivot column for element descriptions that holds no cell data: its label, data, field key and
 * cell type are all null, and writes throw. Its extra methods provide a tooltip from the shared
 * description handler and a tip icon for concept elements that have a description. They also
 * provide a description editor for DOM nodes whose description is non-empty.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.DescriptionColumn;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.RowDimensionNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotCubeContext;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public final class PivotDescriptionColumn implements PivotCubeTreeTableColumn, DescriptionColumn {

	private final Taxonomy.DescriptionColumnHandler tooltipHandler = new Taxonomy.DescriptionColumnHandler();

	@Override
	public Object getColumnLabel(int columnIndex) {
		return null;
	}

	@Override
	public Object getDataItem(Object row) {
		return null;
	}

	@Override
	public FieldKey createFieldKey(Object row) {
		return null;
	}
	@Override
	public boolean setDataItem(Object rowObject, Object value) {
		throw new UnsupportedOperationException("snh - element names can not be changed in pivot table!");
	}

	@Override
	public LNTableCellType getCellType(Object rowObject) {
		return null;
	}

	/**
	 * Row dimension nodes are unwrapped to their element first. Any other row is cast to
	 * AbstractDOMNode, so it must be one.
	 */
	public Data getToolTip(Object rowObject) {
		if (rowObject instanceof RowDimensionNode) {
			rowObject = ((RowDimensionNode)rowObject).getElement();
		}
		return tooltipHandler.getToolTip((AbstractDOMNode)rowObject);
	}

	public Symbol getSymbol(Object rowObject) {
		// A null description and an empty description both give the empty symbol.
		return rowObject instanceof ConceptElement && ((ConceptElement)rowObject).getDescription() != null && !((ConceptElement)rowObject).getDescription().isEmpty() ? Symbol.IMAGE_TIP_16
				: Symbol.NIL;
	}

	public Object createValueEditor(Object rowObject, PivotCubeContext context, boolean hasValueEditor) {
		// Returns null for rows that are not DOM nodes or that have no description text.
		return rowObject instanceof AbstractDOMNode ? (((AbstractDOMNode) rowObject).getDescription() == null || ((AbstractDOMNode) rowObject).getDescription().isEmpty() ? null
				: createDescriptionValueEditor(context.getUIContext(), (AbstractDOMNode) rowObject)) : null;
	}

}
