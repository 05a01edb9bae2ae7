/*
 * Builds an OK/Cancel dialog titled "Bibliothek" around an IDELibraryPanel and reports whether it
 * was cancelled. showDialog constructs the creator, whose constructor builds the panel and lays it
 * out inside contentPanel, then puts the toolbar component that the panel produced on the dialog's
 * left side before showing the dialog. The panel gets commit as its creation callback, so the
 * dialog is committed from inside the panel when that callback runs, not through an OK button.
 */
package com.calnolio.common.ide.perspective.library;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

public final class IDELibraryDialogCreator {

    private final IDENode parentNode;
    private final W_ObservableBoolean focusNewNodeProperty;
    private final boolean selectOnOpen;
    private final IDENode originNode;
    private final IDENode.Orientation orientation;

    /**
     * Serves as the dialog content and as the starting component from which commit finds the
     * enclosing dialog.
     */
    private final LNPanel contentPanel = new LNPanel();
    /**
     * Set in initPanel during construction and read by showDialog when it builds the dialog.
     */
    private XComponent toolbarComponent;

    public static boolean showDialog(IDEContext context,
                                     IDENode currentNode,
                                     W_ObservableBoolean focusNewNodeProperty,
                                     boolean selectOnOpen,
                                     IDENode originNode,
                                     IDENode.Orientation orientation) {
        // Must be constructed before the builder is set up, because contentPanel is filled and
        // toolbarComponent assigned only inside the constructor.
        IDELibraryDialogCreator dialogCreator = new IDELibraryDialogCreator(context,
                currentNode,
                focusNewNodeProperty,
                selectOnOpen,
                originNode,
                orientation);

        var builder = DialogBuilder.forOKCancel(context)
                .owner(context)
                .content(dialogCreator.contentPanel)
                .okayButtonHidden()
                .title(UIText.DE("Bibliothek"));
        if (dialogCreator.toolbarComponent != null) {
            builder.withAdditionalLeftComponent(dialogCreator.toolbarComponent);
        }
        XOKCancelDialog dialog = builder.create();
        dialog.show();
        // The OK button is hidden, so a new node is accepted only through commit; closing any
        // other way counts as cancelled and returns true.
        return dialog.isCanceled();
    }

    private IDELibraryDialogCreator(IDEContext context,
                                    IDENode currentNode,
                                    W_ObservableBoolean focusNewNodeProperty,
                                    boolean selectOnOpen,
                                    IDENode originNode,
                                    IDENode.Orientation orientation) {
        this.parentNode = currentNode;
        this.focusNewNodeProperty = focusNewNodeProperty;
        this.selectOnOpen = selectOnOpen;
        this.originNode = originNode;
        this.orientation = orientation;

        initPanel(context);
        // Fixes the dialog content at 300 by 500 pixels; the panel fills this area through the
        // layout set up in initPanel.
        contentPanel.setPreferredSize(new Dimension(300, 500));
    }

    private void initPanel(IDEContext context) {
        IDELibraryPanel panel = new IDELibraryPanel.Builder()
                .ideContext(context)
                .dialog(this)
                .parentNode(parentNode)
                .creationCallback(this::commit)
                .focusNewNodeProperty(focusNewNodeProperty)
                .originNode(originNode)
                .orientation(orientation)
                .build();
        // Without this, the panel keeps the fixed parentNode; with it, the filter follows the
        // IDE's current node.
        if (selectOnOpen) {
            panel.bindToCurrentNode();
        }

        // Because this panel was given a dialog creator, it leaves this button out of its own
        // layout, so showDialog shows it in the dialog's button area instead.
        toolbarComponent = (XComponent) panel.getToolbarButton();
        final FormLayout layout = FormLayout.createEmbeddedDefault(contentPanel);

        layout.add(0, 0, panel, FormAlignment.BOTH_FILL);

        layout.addRowToFillIfSpaceAvailable(0);
        layout.addColumnToFillIfSpaceAvailable(0);
    }

    /**
     * Works only once contentPanel sits inside a shown dialog, which is the case while the panel
     * can fire its creation callback.
     */
    private void commit() {
        LNSwingUtilities.getXDialogAncestor(contentPanel).commit();
    }
}
