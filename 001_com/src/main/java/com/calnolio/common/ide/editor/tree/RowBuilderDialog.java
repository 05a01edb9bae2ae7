/*
 * Shows an OK/Cancel dialog whose form is built by the row builders of a RowBuilderConfigIDENode.
 * show constructs the dialog, which creates, fills and activates the row panel right away. On
 * commit, the panel model's actions are collected, every item is added, and the actions run before
 * the dialog's own commit callback. close deactivates the row panel once. Reads of names the
 * dialog has not set fall back to the originating section model, so rows start with the section's
 * current values.
 */
package com.calnolio.common.ide.editor.tree;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDENodePanelModel;
import com.calnolio.common.ide.sections.rows.IDERowInnerFormPanel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.HashSet;
import java.util.Set;

import ln.ui_x.dialog.DialogBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RowBuilderDialog {

    private final FormPanel formPanel = new FormPanel(true);
    private final IDENodePanelModel panelModel;
    private final Iterable<String> items;

    private IDERowInnerFormPanel rowPanel;

    /**
     * The node must be a RowBuilderConfigIDENode; any other IDENode fails the cast with
     * ClassCastException before any dialog is built.
     */
    static void show(@NotNull IDEContext context, @NotNull IDEDPSectionModel sectionModel, @NotNull IDENode node, @NotNull Iterable<String> items) {
        RowBuilderDialog dialog = new RowBuilderDialog(context, sectionModel, (RowBuilderConfigIDENode) node, items);

        DialogBuilder.forOKCancel(context)
                .owner(context)
                .content(dialog.formPanel)
                .title(node.getName())
                .onCommit(dialog::commit)
                .onClose(dialog::close)
                .create()
                .show();

    }

    private RowBuilderDialog(@NotNull IDEContext context, @NotNull IDEDPSectionModel originSectionModel, @NotNull RowBuilderConfigIDENode rowBuilderConfigNode, @NotNull Iterable<String> items) {
        this.items = items;
        this.panelModel = createPanelModel(context, originSectionModel, rowBuilderConfigNode);
        rowPanel = new IDERowInnerFormPanel();
        // Every row builder adds its rows to the same panel and reads and writes through
        // panelModel.
        rowBuilderConfigNode.getRowBuilderList().forEach(b -> b.create(rowPanel, context, panelModel));

        rowPanel.activate();
        LNSwingUtilities.updateUsability(rowPanel, rowPanel, true);
        // The row panel fills cell 0,0, and column 0 and row 0 take any spare space, so the panel
        // grows with the dialog.
        formPanel.add(0, 0, rowPanel, FormLayout.BOTH_FILL);
        formPanel.addColToFillIfSpaceAvailable(0);
        formPanel.addRowToFillIfSpaceAvailable(0);
    }

    private IDENodePanelModel createPanelModel(@NotNull IDEContext context, @NotNull IDEDPSectionModel originSectionModel, @NotNull IDENode rowBuilderConfigNode) {
        return new IDENodePanelModel(context, (AbstractIDENode) rowBuilderConfigNode) {
            // Names written through this model; a name is added on its first set, even with a null
            // value, and is never removed.
            private final Set<String> names = new HashSet<>();

            @Override
            public void set(String name, @Nullable Object value) {
                names.add(name);
                super.set(name, value);
            }

            @Override
            public Object get(String name) {
                // Example: before any set("x", …), get("x") returns originSectionModel.get("x");
                // after set("x", null) it returns this model's own value for x.
                if (names.contains(name)) {
                    return super.get(name);
                } else {
                    return originSectionModel.get(name);
                }
            }
        };
    }

    /**
     * The onCommit runnable comes from the dialog builder and runs only after ac.execute has
     * finished.
     */
    private void commit(Runnable onCommit) {
        IDENodePanelModel.ActionCollector ac = panelModel.collect();
        // Every entry of items goes into the collector; if items is empty, execute still runs.
        for (String item : items) {
            ac.add(item);
        }
        ac.execute();
        // run commit Runnable after rows completed their actions (implies ac.execute())
        onCommit.run();
    }

    private void close() {
        // The null check makes close idempotent: a second call does nothing.
        if (rowPanel != null) {
            rowPanel.deactivate();
            rowPanel = null;
        }
    }
}
