/*
 * Leaf tree row standing for one account key beneath its parent node. Its label comes from the
 * key's getUniqueKey. It always reports no children, a blue content format, an empty symbol and no
 * description. It finds its field through its parent. Equality and hash combine key and parent, so
 * the same key under two parents gives two distinct nodes; this matters because
 * RowDimensionManager uses nodes as cache keys.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren;

import com.calnolio.common.dom.base.node.SearchNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.Objects;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Terminal child {@link FormatableNode tree leaves}, e.g. an item {@link AccountChildKey} inside a {@link ConceptElement
 * field} in a {@link CubeElement hypercube context}.
 *
 * @see AccountChildKey
 */
public class AdditionalChildrenNode implements FormatableNode, SearchNode, FieldChildRowNode {

	private final AccountChildKey accountChildKey;
	private final SearchNode parentNode;


	public AdditionalChildrenNode(AccountChildKey accountChildKey, SearchNode parentNode) {
		this.accountChildKey = accountChildKey;
		this.parentNode = parentNode;
	}


	@Override
	@Nullable
	public MediaDocument getDescription() {
		return null;
	}


	@Override
	public String toString() {
		return accountChildKey.getUniqueKey();
	}


	@Override
	public int getChildCount() {
		// Row-dimension rows beneath this node come from the managers, not from this count.
		return 0;
	}


	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}


	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.EMPTY_16;
	}


	@NotNull
	@Override
	public SearchNode getParent() {
		return parentNode;
	}


	@Override
	public ConceptElement getField() {
		// The parent must be a field or a row node; any other parent type fails the cast.
		return getParent() instanceof ConceptElement
			   ? (ConceptElement) getParent()
			   : ((RowDimensionNode) getParent()).getField();
	}


	@Override
	public AccountChildKey getAccountChildKey() {
		return accountChildKey;
	}


	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof AdditionalChildrenNode)) return false;
		AdditionalChildrenNode that = (AdditionalChildrenNode) other;
		// Both key and parent must match, which keeps account rows of different fields apart.
		return Objects.equals(accountChildKey, that.accountChildKey) && Objects.equals(parentNode, that.parentNode);
	}


	@Override
	public int hashCode() {
		return Objects.hash(accountChildKey, parentNode);
	}
}
