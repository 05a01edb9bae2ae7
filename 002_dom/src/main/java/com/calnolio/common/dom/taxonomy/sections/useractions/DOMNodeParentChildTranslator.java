/*
 * Lets the tree table search provider walk DOM nodes. Parents come from the node itself, but
 * children come from the table's current model, so the search follows the tree as the table shows
 * it. Descriptions are the plain text of the node's media document.
 */
package com.calnolio.common.dom.taxonomy.sections.useractions;

import com.calnolio.common.dom.base.node.SearchNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link LNTreeTableSearchProvider.ParentChildTranslator} for DOM nodes.
 */
public final class DOMNodeParentChildTranslator implements LNTreeTableSearchProvider.ParentChildTranslator<SearchNode> {

    @Override
    public SearchNode getParent(final SearchNode searchNode) {
        return searchNode.getParent();
    }

    @Override
    public List<? extends SearchNode> getChildren(final LNTreeTable treeTable, final SearchNode node) {
        // Model children that are not SearchNode instances are skipped, and the rest keep the
        // model's order. A node with no children gives an empty list.
        final List<SearchNode> children = new ArrayList<SearchNode>();
        final LNTreeTableModel model = treeTable.getModel();
        for (int i = 0; i < model.getChildCount(node); i++) {
            final Object child = model.getChild(node, i);
            if (child instanceof SearchNode) {
                children.add((SearchNode)child);
            }
        }
        return children;
    }

    public boolean supportsDescriptions() {
        return true;
    }

    @Override
    public String getDescription(final SearchNode searchNode) {
        final MediaDocument document = searchNode.getDescription();
        // Returns null when the node has no description document.
        return document == null ? null : document.getText();
    }
}
