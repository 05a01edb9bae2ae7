/*
 * A JLayer UI that handles mouse presses over a tree entry and turns them into selection, focus
 * and, on a double click of an already selected entry, the header dialog. installUI enables
 * mouse-event delivery to the layer and uninstallUI disables it before delegating. Each handled
 * press runs between startAtomic and stopAtomic on the tree component and is then marked consumed.
 */
package com.calnolio.common.ide.editor.tree.component;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.tree.IDETreeEditorUtil;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.common.ide.editor.tree.core.TreeView;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.widgets.AbstractMultipleSelectionModel;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

public class MouseEventProcessLayer<V extends Component> extends LayerUI<V> {

    private final IDEContext context;
    private final TreeComponent<IDETreeItem> treeComponent;

    public MouseEventProcessLayer(IDEContext context, TreeComponent<IDETreeItem> treeComponent) {
        this.context = context;
        this.treeComponent = treeComponent;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);

        if (c instanceof JLayer) {
            ((JLayer) c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK);
        }
    }

    @Override
    public void uninstallUI(JComponent c) {
        if (c instanceof JLayer) {
            ((JLayer) c).setLayerEventMask(0);
        }

        super.uninstallUI(c);
    }

    @Override
    protected void processMouseEvent(MouseEvent e, JLayer<? extends V> l) {
        // Only presses are handled; releases and clicks pass through unchanged.
        if(e.getID() == MouseEvent.MOUSE_PRESSED) {
            TreeView treeView = treeComponent.getTreeView();
            IDETreeItem treeItem = treeComponent.getTreeItem();

            // Returning here, before startAtomic, leaves no atomic section open.
            if (treeItem == null) {
                return;
            }
            AbstractMultipleSelectionModel sm = treeView.getSelectionModel();

            treeComponent.startAtomic();

            int index = treeComponent.getIndex();
            // With Ctrl held, the entry is toggled in or out of the selection and every other
            // selection is kept.
            if ((e.getModifiers() & MouseEvent.CTRL_MASK) == MouseEvent.CTRL_MASK) {
                if (treeComponent.isSelected()) {
                    sm.clearSelection(index);
                } else {
                    sm.select(index);
                }
            } else {
                // The state is read before clearAndSelect, which always leaves the entry selected.
                boolean selected = treeComponent.isSelected();
                sm.clearAndSelect(index);

                // Example: the first press finds the entry unselected and only selects it; the
                // second press of a double click finds it selected with click count 2 and opens
                // the dialog. Count 3 does not open it, count 4 does. Consuming the event keeps it
                // from opening twice.
                if (selected && (e.getClickCount() % 2 == 0) && !e.isConsumed()) {
                    treeView.edit(null);

                    final Collection values = treeItem.getPropertyValuesTo(JavaPartType.SIGNATURE);
                    IDETreeEditorUtil.openHeaderDialog(context, treeItem.getSectionModel(), values);

                    e.consume();
                }

            }

            // Focus moves to the pressed index in both the Ctrl and the plain branch.
            treeView.getFocusModel().focus(index);

            treeComponent.stopAtomic();

            e.consume();
        }
    }
}
