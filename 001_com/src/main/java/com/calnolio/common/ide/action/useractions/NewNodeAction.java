/*
 * Opens the library dialog to create a new child under the IDE's current node. The enabled state
 * is recomputed from canAddChildNode each time the explorer selection changes. executeAction
 * checks the same condition again before opening the dialog. Both look only at the IDE panel's
 * current node, not at the selection list.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.perspective.library.IDELibraryDialogCreator;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_binding.ObservableValue;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewNodeAction extends AbstractExplorerIDEActionListener {
    public static final String ACTION_KEY = "ACTION_NEW_NODE";

    public NewNodeAction(IDEContext context) {
        super(context, ACTION_KEY);
    }

    @NotNull
    @Override
    public AcceleratorCategory getAcceleratorCategory() {
        return AcceleratorCategory.GENERAL;
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Neu");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Neues Element anlegen");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.NEW);
    }

    @Override
    protected void executeAction(List<? extends IDENode> selection) {
        // Because the condition is checked again here, running the action while no child can be
        // added does nothing, whatever the enabled flag says.
        if (canAddChildNode()) {
            IDEContext context = getIDEContext();
            // The explorer perspective's focus flag is passed to the dialog, and
            // IDENode.Orientation.LAST is given as the placement for the new node.
            W_ObservableBoolean focusNewNode = context.getIDEPanel().getExplorerPerspective().getFocusNewNode();
            IDELibraryDialogCreator.showDialog(context, context.getIDEPanel().<IDENode>propCurrentNode().get(), focusNewNode, true, null, IDENode.Orientation.LAST);
        }
    }

    @Override
    protected void update(ObservableValue<List<? extends IDENode>> selection, @Nullable List<? extends IDENode> oldValue, @Nullable List<? extends IDENode> newValue) {
        // The old and new selection values are ignored; only the current node decides whether the
        // action is enabled.
        setEnabled(canAddChildNode());
    }

    private boolean canAddChildNode() {
        IDENode currentNode = getIDEContext().getIDEPanel().<IDENode>propCurrentNode().get();
        return IDENodeHelper.canAddChildNodes(getIDEContext(), currentNode, null);
    }
}
