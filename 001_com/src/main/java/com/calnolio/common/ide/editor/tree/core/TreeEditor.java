/*
 * Swing panel that stacks one Swing component per shown tree item of a TreeView, building the rows
 * from the view's root. When the root is shown it gets a single row; otherwise a list of
 * components is bound to the root's children and the rows are rebuilt on each change to that list.
 * The nested handler caches components by item, weakly keyed and softly held, and creates missing
 * ones through the view's component factory. activate listens for root changes and builds the
 * rows; deactivate reverses this and disposes the components. Focus index changes and scrolling
 * tree events scroll the enclosing scroll pane to the matching row, and key bindings and actions
 * come from the behavior.
 */
package com.calnolio.common.ide.editor.tree.core;

import com.calnolio.common.ide.util.collections.Bindings;
import com.calnolio.common.ide.widgets.AbstractMultipleSelectionModel;
import com.calnolio.common.ide.widgets.HierarchyShowListener;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.FocusModel;
import javafx.scene.control.SelectionMode;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeEditor<T extends AbstractTreeItem> extends InnerFormPanel
        implements Activatable, TreeEventListener {

    /**
     * Held strongly so the weak wrapper registered on the view's root property stays alive while
     * the editor does.
     */
    @NotNull private final InvalidationListener rootListener;
    /**
     * Null while inactive; activate and deactivate use it to add and remove the root listener once
     * each.
     */
    @Nullable private WeakInvalidationListener weakRootListener;

    @NotNull private final TreeEditorBehavior<T> behavior;
    @NotNull private final TreeView<T> treeView;
    @NotNull private final TreeEditorHandler<T> handler;
    /**
     * The components bound to the children of the root, used when the root itself is not shown.
     */
    @Nullable private ObservableList<TreeComponent<T>> rootChildren;
    /**
     * Weak, so the editor does not keep an old root alive; setRoot reads it to tear down the
     * previous rows.
     */
    @Nullable private WeakReference<T> rootRef;

    public TreeEditor(@NotNull TreeView<T> treeView, @NotNull TreeEditorBehavior<T> behavior) {
        this.treeView = treeView;
        this.behavior = behavior;
        handler = new TreeEditorHandler<>(this);
        rootListener = observable -> setRoot(treeView.getRoot());

        // Multiple selection is set up front; the rows themselves are built only by activate.
        treeView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        configure();
        bindKeys();
        installListeners();
    }

    @NotNull
    public TreeView<T> getTreeView() {
        return treeView;
    }

    @NotNull
    public TreeEditorBehavior<T> getBehavior() {
        return behavior;
    }

    @NotNull
    public TreeEditorHandler<T> getHandler() {
        return handler;
    }

    @Override
    public void activate() {
        // Repeated activate calls register the root listener only once.
        if (weakRootListener == null) {
            weakRootListener = new WeakInvalidationListener(rootListener);
            treeView.rootProperty().addListener(weakRootListener);
        }
        setRoot(treeView.getRoot());

        // Runs after setRoot, so the components just created for the current root are activated.
        handler.forEachComponent(Activatable::activate);
    }

    @Override
    public void deactivate() {
        // Components are deactivated first because setRoot(null) disposes them.
        handler.forEachComponent(Activatable::deactivate);
        if (weakRootListener != null) {
            treeView.rootProperty().removeListener(weakRootListener);
            weakRootListener = null;
        }
        setRoot(null);
    }

    public void requestFocusInTree() {
        final FocusModel focusModel = treeView.getFocusModel();
        // An empty view leaves focus unchanged.
        if (treeView.getItemCount() > 0) {
            final T node = (T) focusModel.getFocusedItem();
            // With nothing focused, focus goes to the selected index or, with no selection, to the
            // first item.
            if (node == null) {
                if (!treeView.getSelectionModel().isEmpty()) {
                    focusModel.focus(treeView.getSelectionModel().getSelectedIndex());
                } else {
                    focusModel.focus(0);
                }
            } else {
                TreeComponent<T> comp = handler.getComponent(node);
                if (comp != null) {
                    // Lets the focused item's component update its own focused flag or move the
                    // view's focus to its index.
                    comp.requestFocus();
                }
            }
        }
    }

    @Override
    public void treeModified(TreeEvent event) {
        // Only events flagged as scrolling move the viewport.
        if (!event.isScrolling()) return;

        AbstractTreeItem treeItem = event.getTreeItem();
        scrollToIndex(getTreeView().getIndex(treeItem));
    }

    private void scrollToItem(T item) {
        Container scrollPane = LNSwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        // Without an enclosing JScrollPane there is nothing to scroll.
        if (scrollPane == null) return;

        JScrollPane sp = (JScrollPane) scrollPane;
        TreeComponent<T> component = item == null ? null : handler.getComponent(item);
        // Components inside an atomic section, such as one selecting itself in startEdit, are not
        // scrolled to.
        if (component == null || component.isAtomic()) return;

        JComponent comp = component.getComponent();

        Point pos = sp.getViewport().getViewPosition();

        // Row bounds are turned into this panel's coordinates when the row sits in a nested
        // container.
        Rectangle bounds = this.equals(comp.getParent()) ? comp.getBounds() :
                LNSwingUtilities.convertRectangle(comp.getParent(), comp.getBounds(), this);

        int margin = getUIScaleContext().scaleValue(10);
        // Keeps the current horizontal position and pads the row by a scaled margin; for a row at
        // y 200 with height 40 and a margin of 10 the target spans y 190 to 250.
        Rectangle rect = new Rectangle(pos.x, bounds.y - margin, 1, bounds.height + 2 * margin);

        Rectangle visibleRect = getVisibleRect();

        if (!visibleRect.contains(rect)) {
            // scroll to the component including a margin
            scrollRectToVisible(rect);
        }
        // if the component is taller than the visible area, scroll to its top
        if (visibleRect.getHeight() < rect.getHeight()) {
            scrollRectToVisible(new Rectangle(rect.x, rect.y, 1, 1));
        }
    }

    private void scrollToIndex(int index) {
        int nodeCount = getTreeView().getItemCount();
        // Indices outside 0 to itemCount minus 1, including the -1 of an item not shown, are
        // ignored.
        if (index < 0 || index >= nodeCount) return;

        scrollToItem(getTreeView().getTreeItem(index));
    }

    private void configure() {
        // An empty bottom border of 10 leaves space under the last row.
        setBorder(BorderFactory.getDefaultBorderFactory().createEmptyBorder(0, 0, 10, 0));
        setScrollableTracksViewPortWidth(false);
        setFocusCycleRoot(true);
    }

    private void bindKeys() {
        InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
        // Keystrokes from the behavior go into the input map only while this panel has focus;
        // their action keys match entries put into the action map below.
        getBehavior().getKeyBindings().forEach((stroke, s) -> inputMap.put(stroke.getKeyStroke(), s));

        ActionMap actionMap = getActionMap();
        getBehavior().getActions().forEach(actionMap::put);
    }

    private void installListeners() {
        // Each time the panel is shown the tree takes focus.
        addHierarchyListener(HierarchyShowListener.when().show(this::requestFocusInTree));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent event) {
                FocusModel focusModel = treeView.getFocusModel();
                AbstractMultipleSelectionModel selectionModel = treeView.getSelectionModel();

                // A release on the panel clears the selection and keeps focus on the item that was
                // selected.
                if (!selectionModel.isEmpty()) {
                    int index = selectionModel.getSelectedIndex();
                    selectionModel.clearSelection();
                    focusModel.focus(index);
                }
            }
        });

        FocusModel focusModel = getTreeView().getFocusModel();
        // Every focus move scrolls its row into view.
        focusModel.focusedIndexProperty()
                .addListener((InvalidationListener) observable -> scrollToIndex(focusModel.getFocusedIndex()));

        getTreeView().addEventListener(this);
    }

    private T getCurrentRoot() {
        return rootRef == null ? null : rootRef.get();
    }

    private void setRoot(T item) {
        final AbstractTreeItem oldRoot = getCurrentRoot();
        // The old root's rows and cached components go away first, and its children binding is
        // undone.
        if (oldRoot != null) {
            removeAll();

            handler.disposeAll();
            if (rootChildren != null) {
                Bindings.unbind(rootChildren, oldRoot.getChildren());
                rootChildren = null;
            }
        }

        rootRef = new WeakReference<>(item);

        if (item != null) {
            // Disposes cached components again, which covers components left over when the old
            // root was null or already collected.
            handler.disposeAll();

            if (treeView.isShowRoot()) {
                layoutComponents(Collections.singletonList(handler.getOrCreateComponent(item)));
            } else {
                // With the root hidden, the root's children are bound to a list of components and
                // all rows are rebuilt on each change.
                rootChildren = FXCollections.observableArrayList();
                rootChildren.addListener((ListChangeListener<? super TreeComponent<T>>)
                        change -> layoutComponents(rootChildren)
                );
                Bindings.bind((ObservableList<T>) item.getChildren(), rootChildren, handler::getOrCreateComponent, handler::remove);
            }
        }
    }

    private void layoutComponents(List<TreeComponent<T>> components) {
        // Rows are removed only when some exist, and that also decides whether a repaint is needed
        // below.
        final boolean needsUpdate = getComponentCount() > 0;
        if (needsUpdate) {
            removeAll();
        }

        final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createNoGap(this);

        components.forEach(c -> {
            // DefaultTreeComponent rows get the shared margin border before being added.
            if (c instanceof DefaultTreeComponent) {
                ((DefaultTreeComponent) c).setBorder(TreeEditorUtil.COMPONENT_MARGIN);
            }
            layout.addRow(c.getComponent());
        });

        // Skips validation when nothing was removed and nothing was added.
        if (needsUpdate || !components.isEmpty()) {
            LNSwingUtilities.validateAndRepaint(this);
        }
    }

    public static class TreeEditorHandler<T extends AbstractTreeItem> {

        /**
         * Keyed weakly by item and holding soft references, so an entry disappears once its item
         * is unreachable, and a component may be collected under memory pressure.
         */
        private final Map<T, SoftReference<TreeComponent<T>>> components;
        private final TreeEditor<T> editor;

        TreeEditorHandler(@NotNull TreeEditor<T> editor) {
            components = new WeakHashMap<>();
            this.editor = editor;
        }

        void forEachComponent(@NotNull Consumer<TreeComponent<T>> listener) {
            // Entries whose component was already collected are skipped.
            components.values().forEach(ref -> {
                TreeComponent<T> component = ref.get();
                if (component != null) {
                    listener.accept(component);
                }
            });
        }

        public void remove(@NotNull TreeComponent<T> component) {
            T child = component.getTreeItem();
            if (child != null) {
                // Drops the cache entries for the item and for every descendant, so stale rows for
                // a removed subtree are not reused.
                TreeItem.traverse().preOrderStream(child).forEach(components::remove);
            }
            component.dispose();
        }

        @Nullable
        TreeComponent<T> getComponent(@NotNull T item) {
            SoftReference<TreeComponent<T>> ref = components.get(item);
            TreeComponent<T> component = ref == null ? null : ref.get();
            // we need to check that the component is valid and still maps to the given item
            // i.e. the mapping still exists
            return (component == null || !component.isValid() || !item.equals(component.getTreeItem()))
                    ? null
                    : component;
        }

        @NotNull
        TreeComponent<T> getOrCreateComponent(@NotNull T item) {
            TreeComponent<T> cmp = getComponent(item);
            if (cmp == null) {
                TreeComponentFactory<T> factory = editor.getTreeView().getComponentFactory();
                if (factory == null) {
                    // Without a factory no component can be made for the item.
                    throw new IllegalStateException("tree view must have a component factory");
                }
                cmp = factory.create(editor, item);
                components.put(item, new SoftReference<>(cmp));
            }
            return cmp;
        }

        /**
         * Only components still attached are disposed; then every entry is dropped.
         */
        private void disposeAll() {
            components.values().stream()
                    .map(SoftReference::get)
                    .filter(Objects::nonNull)
                    .filter(TreeComponent::isValid)
                    .forEach(TreeComponent::dispose);
            components.clear();
        }
    }
}
