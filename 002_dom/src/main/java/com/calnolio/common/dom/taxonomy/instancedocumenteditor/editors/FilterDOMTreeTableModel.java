/*
 * Filters a DOM tree table model so that children whose element ID is in a given set, and every
 * FormulaDimensionElementElement child, are hidden. The three overridden methods each walk the
 * parent's full child list and apply the same two tests, so getChild, getChildCount and
 * getIndexOfChild agree on visible positions. Example: children A, B (excluded) and C give a count
 * of 2, getChild(parent, 1) returns C and getIndexOfChild(parent, C) returns 1. Every call scans
 * all children of the parent.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.base.detailpanel.DOMTreeTableModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;

import java.util.HashSet;
import java.util.Set;

import ln.base_data.other.UUID;

public class FilterDOMTreeTableModel extends DOMTreeTableModel {

    /**
     * Filled by copying the constructor argument, so later changes to the caller's set do not
     * change what is hidden.
     */
    private final Set<UUID> excludedIds = new HashSet<>();

    public FilterDOMTreeTableModel(AbstractDOMNode rootNode, Set<UUID> excludedIds) {
        super(rootNode);
        this.excludedIds.addAll(excludedIds);
    }

    @Override
    public Object getChild(Object parent, int index) {
        int visibleIndex = 0;
        for (int i = 0; i < super.getChildCount(parent); i++) {
            AbstractDOMNode child = (AbstractDOMNode) super.getChild(parent, i);
            if (excludedIds.contains(child.getElementID())) {
                continue;
            }

            // formula dimension elements are hidden
            if (child instanceof FormulaDimensionElementElement) {
                continue;
            }

            if (visibleIndex == index) {
                return child;
            }
            visibleIndex++;
        }
        // Reached when index is negative or not below the visible child count.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getChildCount(Object parent) {
        int count = 0;
        for (int i = 0; i < super.getChildCount(parent); i++) {
            AbstractDOMNode child = (AbstractDOMNode) super.getChild(parent, i);
            if (excludedIds.contains(child.getElementID())) {
                continue;
            }

            // formula dimension elements are hidden
            if (child instanceof FormulaDimensionElementElement) {
                continue;
            }

            if (excludedIds.contains(child.getElementID())) {
                continue;
            }
            count++;
        }
        return count;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        int index = 0;
        for (int i = 0; i < super.getChildCount(parent); i++) {
            AbstractDOMNode node = (AbstractDOMNode) super.getChild(parent, i);
            if (excludedIds.contains(node.getElementID())) {
                continue;
            }

            // formula dimension elements are hidden
            if (node instanceof FormulaDimensionElementElement) {
                continue;
            }

            if (node.equals(child)) {
                return index;
            }
            index++;
        }
        // Returned for a child that is hidden or not under this parent.
        return -1;
    }
}
