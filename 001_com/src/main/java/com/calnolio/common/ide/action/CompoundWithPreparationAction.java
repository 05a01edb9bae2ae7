package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A compound action with preparation actions. These preparation actions are executed before the compound's actions
 * and are undone after them when the compound action is undone.
 */
public class CompoundWithPreparationAction extends CompoundAction {

    private final List<IDEAction> preparationActions = new ArrayList<>();

    public CompoundWithPreparationAction(IDEAction... actions) {
        super(CompoundAction.UndoOrder.REVERSE, actions);
    }

    @Override
    public void execute(IDEContext ideContext) {
        // Preparation actions run before the main actions, so those may depend on them.
        preparationActions.forEach((action)
                -> {
            action.execute(ideContext);
        });
        super.execute(ideContext);
    }

    @Override
    public void prepareUndo(final IDEContext context) {
        super.prepareUndo(context);
        // Preparation undo runs in reverse insertion order after the main actions are undone, so the main
        // actions are undone while the preparation state still holds.
        CompoundAction.UndoOrder.REVERSE.apply(context, preparationActions, IDEAction::prepareUndo);
    }

    @Override
    public void undo(IDEContext ideContext) {
        super.undo(ideContext);
        CompoundAction.UndoOrder.REVERSE.apply(ideContext, preparationActions, IDEAction::undo);
    }

    public void addPreparationAction(IDEAction action) {
        preparationActions.add(action);
    }

}
