/*
 * Supplies extra tree rows beneath concept fields. Fields whose detail outline holds account
 * information get one leaf per account key. Fields with drill-down active, and every parent that
 * is not a field, get member rows from a RowDimensionManager. The constructor registers this
 * object with the value manager, and every reported value change drops both caches, so nodes are
 * rebuilt lazily. getChildCount, getIndexOfChild and getChild present one combined list: these
 * extra rows come first, then the parent's own DOM children shifted by the number of extra rows.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.SearchNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AdditionalChildrenManager implements InstanceDocumentValueEntryListener {

	/**
	 * Account nodes per field. An entry is stored only when the field has at least one key, so
	 * fields without keys are queried again on each call.
	 */
	private final Map<ConceptElement, List<AdditionalChildrenNode>> childrenCache;
	private final InstanceDocumentValueManager valueManager;
	private final CubeContext                  cubeContext;
	private final RowDimensionManager rowDimensionManager;


	public AdditionalChildrenManager(@NotNull InstanceDocumentValueManager valueManager,
	                                 CubeElement cubeElement, CubeContext cubeContext) {
		this.childrenCache = new HashMap<>();
		this.valueManager = valueManager;
		this.cubeContext = cubeContext;
		// Registration keeps the caches in step with the values; kill detaches it again.
		valueManager.addValueEntryListener(this);

		// The drill-down dimension may be null, in which case the row manager yields no rows.
		this.rowDimensionManager = new RowDimensionManager(cubeElement.getRowDrillDownDimension());
	}


	public List<? extends FieldChildRowNode> getOrCreateChildren(Object parent) {
		if (parent instanceof ConceptElement) {
			ConceptElement parentField = (ConceptElement) parent;

			DetailOutlineEnum detailOutline = parentField.getDetailOutline();
			// Account information takes precedence: such a field never gets row-dimension children
			// from this branch, even with drill-down active.
			if (detailOutline != null && detailOutline.containsAccountInformation()) {
				List<AdditionalChildrenNode> cachedChildren = childrenCache.get(parent);
				if (cachedChildren == null) {
					cachedChildren = new ArrayList<>();
					// Keys come from the value manager's current state, addressed by the field
					// key. Each key becomes one leaf, in the order returned.
					List<AccountChildKey> keys = valueManager.read().getAccountChildKeys(InstanceDocumentValueManager.createFieldKey(parentField));
					if (!keys.isEmpty()) {

						for (AccountChildKey key : keys) {
							cachedChildren.add(new AdditionalChildrenNode(key, (SearchNode) parent));
						}

						// Only non-empty lists are cached. An empty result returns a fresh empty
						// list each time.
						childrenCache.put(parentField, cachedChildren);
					}
				}
				return cachedChildren;
			} else if (parentField.isDrilldownActivated()) {
				return rowDimensionManager.getChildRowNodes(parentField, cubeContext);
			}
			return Collections.emptyList();
		} else {
			// A parent that is not a field must be a SearchNode, such as an account node or a row
			// node.
			return rowDimensionManager.getChildRowNodes((SearchNode) parent, cubeContext);
		}
	}


	@Override
	public void valueChanged(String fieldKey, UUID documentValueID) {
		// Any change to any field clears everything, because one value can add or remove account
		// keys or row members.
		childrenCache.clear();
		rowDimensionManager.clearCache();
	}


	/**
	 * After this, value changes no longer reach this manager and the cached nodes are released.
	 */
	public void kill() {
		rowDimensionManager.clearCache();
		valueManager.removeValueListener(this);
		childrenCache.clear();
	}


	public int getChildCount(Object parent) {
		ConceptElement currentField = CubeContext.getField(parent);
		// Example: a field with 2 account keys and 3 DOM children counts 5. A non-field parent
		// whose field resolves counts only its extra rows.
		int elementDOMChildCount = parent instanceof ConceptElement ? ((ConceptElement) parent).getChildren().size() : 0;
		if (currentField != null) {
			return getOrCreateChildren(parent).size() + elementDOMChildCount;
		}
		return elementDOMChildCount;
	}


	public int getIndexOfChild(Object parent, Object child) {
		// Only fields and extra row nodes have children here; any other parent gives -1.
		if (!(parent instanceof ConceptElement || parent instanceof FieldChildRowNode)) {
			return -1;
		} else if (child instanceof RowDimensionNode) {
			return rowDimensionManager.getChildRowNodes((SearchNode) parent, cubeContext).indexOf(child);
		} else if (child instanceof ConceptElement) {
			// DOM children sit after the extra rows. Example: with 2 account rows, a DOM child at
			// index 1 is reported at 3. The parent is cast to ConceptElement here.
			return getOrCreateChildren(parent).size() + (((ConceptElement) parent).getChildren().indexOf(child));
		}
		return getOrCreateChildren(parent).indexOf(child);
	}


	public Object getChild(Object parent, int index) {
		List<? extends FieldChildRowNode> possibleChildren = getOrCreateChildren(parent);
		int limit = possibleChildren.size();
		// Example: with 2 extra rows, index 3 maps to DOM child 1 of the parent.
		if (index < limit) {
			return possibleChildren.get(index);
		}
		return ((AbstractDOMNode) parent).getChildren().get(index - limit);
	}


	@Nullable
	public DimensionElementElementInterface getRowDimensionElement(Object currentNode) {
		// Without a drill-down dimension there is no dimension element for any node.
		DimensionElement rowDrillDownDimension = rowDimensionManager.getRowDimension();
		if (rowDrillDownDimension == null) {
			return null;
		}
		if (currentNode instanceof RowDimensionNode) {
			return ((RowDimensionNode) currentNode).getElement();
		} else if (currentNode instanceof ConceptElement && ((ConceptElement) currentNode).getFieldType().isField()) {
			return ((ConceptElement) currentNode).isDrilldownActivated() ? rowDrillDownDimension : rowDrillDownDimension.getDefaultDimensionElementElement();
		} else if (currentNode instanceof AdditionalChildrenNode) {
			return ((AdditionalChildrenNode) currentNode).getField().isDrilldownActivated() ? rowDrillDownDimension : rowDrillDownDimension.getDefaultDimensionElementElement();
		}
		return rowDrillDownDimension;
	}
}
