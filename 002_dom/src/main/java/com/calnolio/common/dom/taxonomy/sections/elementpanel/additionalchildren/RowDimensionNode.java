/*
 * Tree row for one dimension member under a field, an account node or another row node. Label,
 * format and symbol all come from the member element, which must be an AbstractDOMNode. The
 * account key is found by walking up through parent row nodes to the nearest account node; the
 * result is null when the chain starts at the field. Equality compares element, field and parent,
 * while the hash uses element and field only. Rows for the same member under different parents
 * therefore share a hash but stay unequal.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.SearchNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RowDimensionNode implements FieldChildRowNode, SearchNode, FormatableNode {

	private final DimensionElementElementInterface element;
	private final ConceptElement field;

	private final SearchNode parent;


	public RowDimensionNode(ConceptElement field,
	                        DimensionElementElementInterface element,
	                        SearchNode parent) {
		this.field = field;
		this.element = element;
		this.parent = parent;
	}


	@Nullable
	@Override
	public AccountChildKey getAccountChildKey() {
		// Recurses up through nested folder rows until an account node or a non-row parent is
		// reached.
		if (parent instanceof AdditionalChildrenNode) {
			return ((AdditionalChildrenNode) parent).getAccountChildKey();
		} else if (parent instanceof RowDimensionNode) {
			return ((RowDimensionNode) parent).getAccountChildKey();
		} else {
			return null;
		}
	}


	@Override
	public int getChildCount() {
		// Rows beneath folder members come from RowDimensionManager, not from this count.
		return 0;
	}


	public DimensionElementElementInterface getElement() {
		return element;
	}


	@Override
	public ConceptElement getField() {
		return field;
	}


	@Override
	public String toString() {
		return element.toString();
	}


	@NotNull
	@Override
	public SearchNode getParent() {
		return parent;
	}


	@Nullable
	@Override
	public MediaDocument getDescription() {
		return null;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof RowDimensionNode)) return false;

		RowDimensionNode that = (RowDimensionNode) o;

		if (element != null ? !element.equals(that.element) : that.element != null) return false;
		if (field != null ? !field.equals(that.field) : that.field != null) return false;
		return parent != null ? parent.equals(that.parent) : that.parent == null;
	}


	@Override
	public int hashCode() {
		int result = element != null ? element.hashCode() : 0;
		result = 31 * result + (field != null ? field.hashCode() : 0);
		return result;
	}


	@Override
	public int getRowFormatID() {
		// Format and symbol are taken from the member so rows match the dimension's own styling;
		// this relies on the element being an AbstractDOMNode.
		assert element instanceof AbstractDOMNode;
		return ((AbstractDOMNode) element).getRowFormatID();
	}


	@NotNull
	@Override
	public Symbol getSymbol() {
		assert element instanceof AbstractDOMNode;
		return ((AbstractDOMNode) element).getSymbol();
	}


	public boolean isLeafNode() {
		// A row is a leaf exactly when its member is not calculated.
		return !this.element.isCalculated();
	}
}
