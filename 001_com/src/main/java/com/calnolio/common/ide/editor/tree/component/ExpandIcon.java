/*
 * A clickable label that toggles expansion of the tree component's item and shows the
 * look-and-feel tree icon for the expanded or collapsed state. It listens weakly to the item's
 * expanded and leaf properties, updating the icon and hiding itself for leaves. The strong
 * listener fields keep the weak wrappers working for as long as the label exists, and dispose
 * removes the wrappers from the item.
 */
package com.calnolio.common.ide.editor.tree.component;

import com.calnolio.common.ide.editor.Disposable;
import com.calnolio.common.ide.editor.tree.core.AbstractTreeItem;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.lisa.widgets.LNLabel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;

public class ExpandIcon extends LNLabel implements Disposable {

    /**
     * Read once per class from UIManager; a key that the look and feel does not define gives null,
     * and setIcon(null) then shows no icon.
     */
    private static Icon collapsedIcon = (Icon) UIManager.get("Tree.collapsedIcon");
    private static Icon expandedIcon = (Icon) UIManager.get("Tree.expandedIcon");

    /**
     * WeakInvalidationListener references these only weakly, so without these fields they could be
     * collected and the updates would stop.
     */
    private final InvalidationListener iconListener = o -> updateIcon();
    private final InvalidationListener leafListener = o -> updateVisibility();
    private final WeakInvalidationListener weakIconListener = new WeakInvalidationListener(iconListener);
    private final WeakInvalidationListener weakLeafListener = new WeakInvalidationListener(leafListener);
    private final TreeComponent<?> treeComponent;

    ExpandIcon(TreeComponent<?> treeComponent) {
        this.treeComponent = treeComponent;
        init();
    }

    @Override
    public void dispose() {
        final AbstractTreeItem treeItem = treeComponent.getTreeItem();
        if (treeItem != null) {
            treeItem.expandedProperty().removeListener(weakIconListener);
            treeItem.leafProperty().removeListener(weakLeafListener);
        }
    }

    private void init() {
        // init needs a non-null item, because the listener registration below dereferences it
        // without a check.
        final AbstractTreeItem treeItem = treeComponent.getTreeItem();
        this.setFocusable(false);
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The item is read at press time rather than captured, and a press with no item
                // does nothing.
                final AbstractTreeItem item = treeComponent.getTreeItem();
                if (item != null) {
                    item.setExpanded(!item.isExpanded());
                }
            }
        });
        treeItem.expandedProperty().addListener(weakIconListener);
        treeItem.leafProperty().addListener(weakLeafListener);

        // Listeners fire only on later changes, so icon and visibility are synced once here.
        updateIcon();
        updateVisibility();
    }

    private void updateIcon() {
        final AbstractTreeItem treeItem = treeComponent.getTreeItem();
        if (treeItem != null && treeItem.isExpanded()) {
            this.setIcon(expandedIcon);
        } else {
            this.setIcon(collapsedIcon);
        }
    }

    private void updateVisibility() {
        final AbstractTreeItem treeItem = treeComponent.getTreeItem();
        // Visible only when an item exists and is not a leaf.
        this.setVisible(treeItem != null && !treeItem.isLeaf());
    }

}
