package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.StructureChangeContext;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;
import com.calnolio.common.ide.useractions.ActivatableUserActionNode;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Consumer;

import ln.base_binding.ObservableValue;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for actions that depend on the current explorer selection. These actions should override the method
 * {@link #executeAction(List)} instead of {@link #execute(ActionEvent)}.
 *
 * @see com.calnolio.common.ide.shortcuts.AcceleratorCategory#EXPLORER_PERSPECTIVE
 */
public abstract class AbstractExplorerIDEActionListener extends AbstractIDEActionListener {

    /**
     * Declared but never assigned in this class.
     */
    private Consumer<StructureChangeContext> structureChangeListener;

    /**
     * Constructor.
     *
     * @param ideContext the IDE context
     * @param actionID   the action ID
     */
    public AbstractExplorerIDEActionListener(IDEContext ideContext, String actionID) {
        super(ideContext, actionID);
        // The listener is registered for the lifetime of the IDE panel property, so every
        // selection change calls update; subclasses must not rely on fields set after this super
        // constructor returns.
        ideContext.getIDEPanel().propSelectedNodes().addChangeListener((source, oldValue, newValue) -> update(source, oldValue, newValue));
    }

    /**
     * Constructor.
     *
     * @param ideContext the IDE context
     * @param actionID   the action ID
     * @param iconSymbol the symbol used for menu and toolbar icons
     */
    public AbstractExplorerIDEActionListener(IDEContext ideContext, String actionID, @NotNull Symbol iconSymbol) {
        super(ideContext, actionID, iconSymbol);
        // Same registration as the other constructor; both paths must keep it so toggle states
        // follow the selection.
        ideContext.getIDEPanel().propSelectedNodes().addChangeListener((source, oldValue, newValue) -> update(source, oldValue, newValue));
    }

    @Override
    public @NotNull AcceleratorCategory getAcceleratorCategory() {
        return AcceleratorCategory.EXPLORER_PERSPECTIVE;
    }

    /**
     * Returns the accelerator scope for these listener.<br>
     * <b>This implementation returns {@link AcceleratorScope#EXPLORER} and is final.</b>
     */
    @Override
    public final @NotNull AcceleratorScope getAcceleratorScope() {
        return AcceleratorScope.EXPLORER;
    }

    @Override
    protected final void execute(ActionEvent event) {
        // The selection is read at execution time rather than cached, so the action always sees
        // the current explorer state.
        List<? extends IDENode> selection = getIDEContext().getIDEPanel().propSelectedNodes().get();
        // A null selection or any node that hides its user action list blocks the whole action; an
        // empty list passes, because allMatch on an empty stream is true.
        boolean allNodeActionsAllowed = selection != null
                && selection.stream().allMatch(ActivatableUserActionNode::isShowUserActionList);
        if (allNodeActionsAllowed) {
            executeAction(selection);
        }
    }

    /**
     * Subclasses should implement this method to execute their action.
     *
     * @param selectedNodes the selected nodes in the explorer tree
     */
    protected abstract void executeAction(final List<? extends IDENode> selectedNodes);

    /**
     * This method is called when the explorer tree's selection changes.<br>
     * This implementation does nothing. It may be useful if subclasses have a toggle state.
     *
     * @param source         the value containing of the property
     * @param previousValue  the explorer's previously selected nodes, or {@code null}
     * @param newValue       the selected nodes
     */
    protected void update(final ObservableValue<List<? extends IDENode>> source,
            @Nullable final List<? extends IDENode> previousValue,
            @Nullable final List<? extends IDENode> newValue) {
    }

}
