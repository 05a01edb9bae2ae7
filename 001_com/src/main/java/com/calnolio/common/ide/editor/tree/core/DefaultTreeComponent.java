package com.calnolio.common.ide.editor.tree.core;

import com.calnolio.common.ide.editor.ComponentDataProvider;
import com.calnolio.common.ide.editor.DataKey;
import com.calnolio.common.ide.editor.Disposable;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.function.Function;

import javafx.beans.Observable;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.border.Border;
import javax.swing.plaf.LayerUI;

import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;

/**
 * A default implementation of a {@link TreeComponent} with a generic {@link JComponent} as content panel.
 *
 * @param <T> The corresponding {@link AbstractTreeItem} type
 */
public class DefaultTreeComponent<T extends AbstractTreeItem> extends TreeComponent<T> implements ComponentDataProvider {

    private final Function<TreeComponent<T>, JComponent> componentFactory;
    private JComponent layer;
    private JComponent content;
    private Border border;

    public DefaultTreeComponent(TreeEditor<T> treeEditor, @NotNull T treeItem, Function<TreeComponent<T>, JComponent> componentFactory) {
        super(treeEditor);

        this.componentFactory = componentFactory;

        // The recently selected component stays marked. Marks then propagate to parents.
        recentSelectedProperty().addListener((Observable observable) -> mark(isRecentSelected()));

        // Marking propagates up the chain, but unmarking does not.
        markedProperty().addListener(observable -> {
            if (isMarked()) {
                TreeComponent parent = getParent();
                if (parent != null) {
                    parent.mark(true);
                }
            }
        });

        // Focus returns to the editor unless editing, inside an atomic section, another item is
        // being edited, or the content holds focus.
        focusedProperty().addListener(observable -> {
            if (!isEditing() && !isAtomic() && getTreeView().getEditedItem() == null &&
                    (content == null || !content.hasFocus())) {
                getTreeEditor().requestFocusInWindow();
            }
        });

        setTreeItem(treeItem);
    }

    @Override
    public void startEdit() {
        super.startEdit();

        // Content is focused only if super.startEdit actually entered editing.
        if (content != null && isEditing()) {
            content.requestFocusInWindow();
        }
    }

    @Override
    public void stopEdit() {
        super.stopEdit();

        if (!isEditing()) {
            getTreeEditor().requestFocusInWindow();
        }
    }

    @Override
    public void activate() {
        if (content instanceof Activatable) {
            ((Activatable) content).activate();
        }
    }

    @Override
    public void deactivate() {
        if (content instanceof Activatable) {
            ((Activatable) content).deactivate();
        }
    }

    @NotNull
    @Override
    public final JComponent getComponent() {
        // Built once. The stored border is applied here because setBorder had no target before
        // content existed.
        if (layer == null) {
            // create the custom component
            content = componentFactory.apply(this);

            // create the layered pane
            content.setFocusable(true);
            ComponentDataProvider.register(content, this);

            layer = new JLayer(content, new LayerEventHandler());
            setBorder(border);
        }

        return layer;
    }

    @Override
    public Object getData(String key) {
        if (DataKey.TREE_COMPONENT.is(key)) {
            return this;
        }

        return null;
    }

    /**
     * Sets the border of the content component of this tree component.
     *
     * @param border The border to be set
     * @see JComponent#setBorder(Border)
     */
    public void setBorder(Border border) {
        // A null border is ignored and the previous one is kept.
        if (border != null) {
            this.border = border;

            JComponent target = content;
            // If the factory returned a layer, the border goes on its view.
            if (target instanceof JLayer) {
                target = (JComponent) ((JLayer) target).getView();
            }

            if (target != null) {
                target.setBorder(border);
            }
        }
    }

    /**
     * Disposes the component of this component element of any resources held.
     */
    @Override
    public void dispose() {
        if (content instanceof Disposable) {
            ((Disposable) content).dispose();
        }

        // Only a layer still valid is invalidated.
        if (layer != null && layer.isValid()) {
            layer.invalidate();
        }

        super.dispose();
    }

    /**
     * Marks this component while the mouse is over it and forwards mouse wheel events to the {@link TreeEditor}.
     *
     * @param <V> The component type of the layer
     */
    private class LayerEventHandler<V extends Component> extends LayerUI<V> {

        @Override
        protected void processMouseEvent(MouseEvent event, JLayer<? extends V> layer) {

            // Mouse events other than enter and exit are not handled here.
            if (event.getID() == MouseEvent.MOUSE_ENTERED) {
                mark(true);
            } else if (event.getID() == MouseEvent.MOUSE_EXITED) {
                mark(false);
            }
        }

        @Override
        protected void processMouseWheelEvent(MouseWheelEvent event, JLayer<? extends V> l) {

            // forward all mouse wheel event to the tree editor to make sure that the visible port behaves correctly
            TreeEditor treeEditor = getTreeEditor();
            // Converted into the editor's coordinates before dispatch.
            treeEditor.dispatchEvent(LNSwingUtilities.convertMouseEvent(event.getComponent(), event, treeEditor));
        }

        @Override
        public void installUI(JComponent c) {

            super.installUI(c);
            // Without this mask the layer delivers no events to the process methods. uninstallUI
            // resets it to 0.
            if (c instanceof JLayer) {
                ((JLayer) c).setLayerEventMask(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
            }
        }

        @Override
        public void uninstallUI(JComponent c) {

            if (c instanceof JLayer) {
                ((JLayer) c).setLayerEventMask(0);
            }

            super.uninstallUI(c);
        }
    }
}
