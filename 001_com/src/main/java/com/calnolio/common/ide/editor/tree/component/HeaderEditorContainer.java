/*
 * A toolbar-style header row for a tree component, filled with columns made by ComponentBuilders.
 * Its background follows selection and its border follows focus. The constructor adds weak
 * listeners to the selected, recent-selected and focused properties and registers the container as
 * a disposable of the tree component, whose dispose call removes them. Strong listener fields keep
 * the weak wrappers working while the container exists.
 */
package com.calnolio.common.ide.editor.tree.component;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.Disposable;
import com.calnolio.common.ide.editor.tree.RenderConstants;
import com.calnolio.common.ide.editor.tree.component.builder.ComponentBuilder;
import com.calnolio.common.ide.editor.tree.core.AbstractTreeItem;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;

import org.jetbrains.annotations.NotNull;

public class HeaderEditorContainer<T extends AbstractTreeItem> extends InnerFormPanel implements Disposable {

    /**
     * Both selection listeners call updateBackground because the background depends on both flags
     * together.
     */
    private final InvalidationListener selectionListener = o -> updateBackground();
    private final InvalidationListener recentSelectionListener = o -> updateBackground();
    private final InvalidationListener focusListener = o -> updateBorder();
    private final WeakInvalidationListener weakSelectionListener = new WeakInvalidationListener(selectionListener);
    private final WeakInvalidationListener weakRecentSelectionListener = new WeakInvalidationListener(recentSelectionListener);
    private final WeakInvalidationListener weakFocusListener = new WeakInvalidationListener(focusListener);

    private final IDEContext context;
    private final HorizontalFormFlowLayout toolbarLayout;
    private final TreeComponent<T> treeComponent;

    public HeaderEditorContainer(IDEContext context, @NotNull TreeComponent<T> treeComponent) {
        this.context = context;
        this.treeComponent = treeComponent;
        toolbarLayout = HorizontalFormFlowLayout.createForToolBarButtons(this);

        // Swing paints a background color only for opaque components, so updateBackground would be
        // invisible without this.
        this.setOpaque(true);
        treeComponent.addDisposable(this);

        treeComponent.selectedProperty().addListener(weakSelectionListener);
        treeComponent.recentSelectedProperty().addListener(weakRecentSelectionListener);
        treeComponent.focusedProperty().addListener(weakFocusListener);

        // Listeners react only to later changes, so the initial state is applied here.
        updateBackground();
        updateBorder();
    }

    @Override
    public void dispose() {
        treeComponent.selectedProperty().removeListener(weakSelectionListener);
        treeComponent.recentSelectedProperty().removeListener(weakRecentSelectionListener);
        treeComponent.focusedProperty().removeListener(weakFocusListener);
    }

    /**
     * Adds a component created by the provided builder.
     */
    public void addColumn(ComponentBuilder<T> builder) {
        // Every builder receives the same context and tree component; columns are appended in call
        // order.
        toolbarLayout.addColumn(builder.create(context, treeComponent));
    }

    /**
     * Adds a component created by the provided builder, with the provided alignment.
     */
    public void addColumn(ComponentBuilder<T> builder, FormAlignment alignment) {
        toolbarLayout.addColumn(builder.create(context, treeComponent), alignment);
    }

    private void updateBackground() {
        // "Marked" here means selected; it is not the marked property that drives the side
        // borders.
        final boolean isMarked = treeComponent.isSelected();

        if (isMarked) {
            // Selected and recent gives BACKGROUND_RECENT_SELECTED, selected only gives
            // BACKGROUND_SELECTED, and not selected gives white even if recent-selected is set.
            this.setBackground(treeComponent.isRecentSelected() ? RenderConstants.BACKGROUND_RECENT_SELECTED : RenderConstants.BACKGROUND_SELECTED);
        } else {
            this.setBackground(RenderConstants.BACKGROUND_DEFAULT);
        }
    }

    private void updateBorder() {
        final boolean isFocused = treeComponent.isFocused();

        // Both borders have one-unit insets, so gaining or losing focus does not move the content.
        this.setBorder(isFocused ? RenderConstants.BORDER_FOCUSED : RenderConstants.BORDER_EMPTY);
    }

}
