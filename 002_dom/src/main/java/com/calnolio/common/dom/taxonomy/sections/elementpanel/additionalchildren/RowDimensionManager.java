/*
 * Builds and caches tree rows for the members of a row drill-down dimension. getChildRowNodes
 * first resolves the owning field from the parent: a field, an account node, or a row node for a
 * folder member. It builds rows only when a dimension exists and that field has drill-down active.
 * Fields and account nodes list the dimension's top-level members, while row nodes list their own
 * member's children. isVisibleElement filters members by hidden UUIDs, folder show-sum flags and
 * the visibility of every ancestor.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.SearchNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotCubeContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Encapsulate and creates items from a sub-dimension of a {@link PivotCubeContext pivot-context}.
 *
 * @see AdditionalChildrenManager#getChild(Object, int)
 */
public class RowDimensionManager {
	@Nullable
	private final DimensionElement rowDimension;

	/**
	 * Rows per parent node, so lookups rely on the parents' equals and hashCode. Empty lists are
	 * cached as well; only clearCache empties this map.
	 */
	private final Map<SearchNode, List<RowDimensionNode>> cache;


	public RowDimensionManager(@Nullable DimensionElement rowDimension) {
		this.rowDimension = rowDimension;
		this.cache = new HashMap<>();
	}


	@Nullable
	public DimensionElement getRowDimension() {
		return rowDimension;
	}


	public void clearCache() {
		cache.clear();
	}


	List<RowDimensionNode> getChildRowNodes(SearchNode parent, CubeContext cubeContext) {
		ConceptElement parentField;

		if (parent instanceof ConceptElement) {
			parentField = (ConceptElement) parent;
		} else if (parent instanceof AdditionalChildrenNode) {
			parentField = ((AdditionalChildrenNode) parent).getField();
		} else if (parent instanceof RowDimensionNode) {
			RowDimensionNode parentRowNode = (RowDimensionNode) parent;
			// only folder elements get child rows
			if (parentRowNode.getElement() instanceof DimensionElementFolderElement) {
				parentField = parentRowNode.getField();
			} else {
				return Collections.emptyList();
			}
		} else {
			// Any other parent type has no member rows.
			return Collections.emptyList();
		}

		// The drill-down check uses the resolved field, so account nodes and folder rows follow
		// their field's setting.
		if (rowDimension != null && parentField.isDrilldownActivated()) {
			List<RowDimensionNode> nodes = cache.get(parent);
			if (nodes == null) {
				// Building rows requires the cube context to be a PivotCubeContext.
				nodes = buildChildRowNodes(parent, parentField, (PivotCubeContext) cubeContext);
				cache.put(parent, nodes);
			}
			return nodes;
		}
		return Collections.emptyList();
	}


	private List<RowDimensionNode> buildChildRowNodes(SearchNode node, ConceptElement currentField, PivotCubeContext pivotCubeContext) {
		if (rowDimension == null) {
			return null;
		}
		List<RowDimensionNode> childrenAndBukeys = new ArrayList<>();

		Iterator<?> children = this.rowDimension.getChildren().iterator();
		// Fields and account nodes start at the dimension's top-level members, while a folder row
		// node lists the members inside its own folder.
		if (node instanceof ConceptElement || node instanceof AdditionalChildrenNode) {
			children = this.rowDimension.getChildren().iterator();
		} else if (node instanceof RowDimensionNode) {
			children = ((RowDimensionNode) node).getElement().getChildren().iterator();
		}

		while (children.hasNext()) {
			DimensionElementElementInterface child = (DimensionElementElementInterface) children.next();
			// Each visible member becomes one row carrying the field and the parent node, so
			// nested rows can later walk up to the account key.
			if (isVisibleElement(child, pivotCubeContext)) {
				childrenAndBukeys.add(new RowDimensionNode(currentField, child, node));
			}
		}

		return childrenAndBukeys;
	}


	public static boolean isVisibleElement(DimensionElementElementInterface child, CubeContext cubeContext) {
		// Dimensions and formula members are never shown, and folders only when their sum is
		// shown.
		if (child instanceof DimensionElement || child instanceof FormulaDimensionElementElement) {
			return false;
		} else if (child instanceof DimensionElementFolderElement) {
			return ((DimensionElementFolderElement) child).isShowSum();
		} else if (child instanceof DimensionElementElement) {
			// The value manager keeps hidden member UUIDs per dimension, and a listed member is
			// dropped.
			if (cubeContext.getValueManager().getHiddenUUIDs(child.getParentDimension()).contains(child.getUUID())) {
				return false;
			}

			AbstractDOMNode parent = child.getParent();

			// Walks every ancestor up to the owning dimension, and each must itself be visible.
			// Example: member M in folder F in dimension D is hidden when F has show-sum off. The
			// recursive call also checks F's own ancestors, and the assert marks that the chain
			// reaches the dimension before null.
			while (!Objects.equals(parent, child.getParentDimension())) {
				assert parent != null;

				if (!isVisibleElement((DimensionElementElementInterface) parent, cubeContext)) {
					return false;
				}
				parent = parent.getParent();
			}

			return true;
		}
		// Member kinds not handled above are never shown.
		return false;
	}
}
