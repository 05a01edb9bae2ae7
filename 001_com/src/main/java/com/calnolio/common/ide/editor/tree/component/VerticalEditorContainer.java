/*
 * Stacks a header row above a nested panel of child components, rebuilding the children whenever a
 * bound observable list of tree components changes. bindTo installs a list listener that calls
 * setChildren with the whole list, and unbind removes it. The child panel is created by the first
 * addChild. addHeader rebuilds the outer layout with the header first and any existing child panel
 * beneath it.
 */
package com.calnolio.common.ide.editor.tree.component;

import com.calnolio.common.ide.editor.tree.core.AbstractTreeItem;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.List;
import java.util.function.Consumer;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Container for vertical embedded tables
 */
public class VerticalEditorContainer<T extends AbstractTreeItem> extends InnerFormPanel {

    /**
     * Null until the first addChild; setChildren resets it to null when it holds components.
     */
    private InnerFormPanel childPanel;
    private VerticalFormFlowLayout childLayout;
    private VerticalFormFlowLayout rowLayout;
    /**
     * Stored so that unbind can remove the same listener instance that bindTo added.
     */
    private ListChangeListener<TreeComponent<T>> changeListener;

    public VerticalEditorContainer() {
        rowLayout = VerticalFormFlowLayout.createNoGap(this);
    }

    public void bindTo(ObservableList<TreeComponent<T>> treeComponentList, Consumer<TreeComponent<T>> postCremator) {
        // Any change triggers a full rebuild from the entire list; the change details are not
        // used.
        changeListener = c -> setChildren(treeComponentList, postCremator);
        treeComponentList.addListener(changeListener);
    }

    public void unbind(ObservableList<TreeComponent<T>> treeComponentList) {
        if (changeListener != null) treeComponentList.removeListener(changeListener);
    }

    /**
     * Rebuilds the layout with the header as first row, followed by the children
     */
    public void addHeader(@NotNull JComponent header){
        // removeAll drops every component, so a fresh layout is created and rows are re-added in
        // order.
        removeAll();

        rowLayout = VerticalFormFlowLayout.createNoGap(this);
        rowLayout.addRow(header);

        if (childPanel != null) rowLayout.addRow(childPanel);
    }

    public void addChild(JComponent child) {
        if (childPanel == null) {
            childPanel = new InnerFormPanel();
            childLayout = VerticalFormFlowLayout.createNoGap(childPanel);
            rowLayout.addRow(childPanel);
        }

        childLayout.addRow(child);
    }

    public void setChildren(List<TreeComponent<T>> treeComponentList, Consumer<TreeComponent<T>> postCremator) {
        // Only a child panel that has components is removed; an existing empty one is kept and
        // reused by addChild. Example: a first call with an empty list finds childPanel null, adds
        // nothing and skips the repaint.
        final boolean notInitEmpty = childPanel != null && childPanel.getComponentCount() > 0;

        if (notInitEmpty) {
            remove(childPanel);
            childPanel = null;
        }

        treeComponentList.forEach((child) -> {
            // postCremator is optional and runs on each child before its component is added.
            if(postCremator != null){
                postCremator.accept(child);
            }

            addChild(child.getComponent());
        });

        // Revalidates only when something was removed or added.
        if (notInitEmpty || !treeComponentList.isEmpty()) {
            LNSwingUtilities.validateAndRepaint(this);
        }
    }
}
