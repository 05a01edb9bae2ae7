/*
 * Provides a checkbox action that switches debug mode for the nodes selected in the IDE panel. The
 * box is checked when every selected node carries debug data with debug enabled. Running the
 * action sends a ToggleDebugAction with the opposite value to the action handler. Visibility and
 * enablement both require every selected node to be writable and to carry debug data, and
 * enablement is recomputed each time update is called with changed node lists.
 */
package com.calnolio.common.ide.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.action.ToggleDebugAction;
import com.calnolio.common.ide.nodes.interfaces.DebugDataCarryingIDENode;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_binding.ObservableValue;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToggleDebugUserAction extends AbstractExplorerIDEActionListener {

    public static final String ACTION_KEY = "ACTION_TOGGLE_DEBUG";

    public ToggleDebugUserAction(IDEContext ideContext) {
        super(ideContext, ACTION_KEY);
    }

    @Override
    @NotNull
    public UIText getShortDescription() {
        return UIText.DE("Debug-Modus aktivieren");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Aktiviert den Debug-Modus");
    }
    
    @Override
    @NotNull
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.DEBUGMODE);
    }

    @Override
    public UserAction createUserAction() {
        UserAction userAction = super.createUserAction();
        userAction.setCheckBox(true);
        // The checked state is read once, when the UserAction is created, not on later selection
        // changes.
        userAction.setSelected(allSelectedDebugEnabled());

        return userAction;
    }

    @Override
    protected void executeAction(List<? extends IDENode> selectedNodes) {
        IDEContext ideContext = getIDEContext();
        // If every selected node already has debug enabled, all are switched off. Otherwise,
        // including a mixed selection, all are switched on.
        ToggleDebugAction toggleDebugAction = new ToggleDebugAction((List<IDENode>) selectedNodes, !allSelectedDebugEnabled());
        ideContext.getActionHandler().executeAction(ideContext, toggleDebugAction);
    }

    @Override
    protected Data getMenuItemText() {
        return UIText.DE("Debug-Modus");
    }

    @Override
    protected boolean isUserActionVisible() {
        return isToggleAllowed();
    }

    @Override
    protected void update(ObservableValue<List<? extends IDENode>> property, @Nullable List<? extends IDENode> oldList, @Nullable List<? extends IDENode> newList) {
        setEnabled(isToggleAllowed());
    }
    
    /**
     * An empty selection counts as all enabled, because allMatch is true for an empty stream.
     * Toggling would then request debug off.
     */
    private boolean allSelectedDebugEnabled() {
        IDEContext ideContext = getIDEContext();
        return ideContext.getIDEPanel().propSelectedNodes().get().stream()
                .allMatch(node -> node instanceof DebugDataCarryingIDENode && ((DebugDataCarryingIDENode) node).isDebugEnabled().isTrue());
    }
    
    /**
     * An empty selection also passes here. Writability is checked first, so isWritable is called
     * even on nodes that carry no debug data.
     */
    private boolean isToggleAllowed() {
        IDEContext ideContext = getIDEContext();
        return ideContext.getIDEPanel().propSelectedNodes().get().stream()
                .allMatch(node -> node.isWritable(ideContext) && node instanceof DebugDataCarryingIDENode);
    }
}
