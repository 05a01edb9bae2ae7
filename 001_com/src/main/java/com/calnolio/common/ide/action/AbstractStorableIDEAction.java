package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;

/**
 * Base class for {@link IDEAction} objects that should be stored using a {@link IDEActionStorage}.
 */
public abstract class AbstractStorableIDEAction extends AbstractIDEAction {

    /**
     * Creates the action and immediately stores it in the {@link IDEActionStorage}.
     *
     * @param ideContext the IDE context containing the {@link IDEActionStorage}
     */
    public AbstractStorableIDEAction(IDEContext ideContext) {
        // Registered from the constructor, before any subclass field is initialised; the storage
        // sees a partly built object.
        ideContext.getActionHandler().getActionStorage().register(this);
    }

    /**
     * This implementation wraps {@link #doExecute(IDEContext)} and ensures the current actions are removed from the
     * {@link IDEActionStorage} when they're executed.
     */
    @Override
    public final void execute(IDEContext ideContext) {
        // Removed before running, so the stored action stays removed even if doExecute throws.
        ideContext.getActionHandler().getActionStorage().unregister(this);
        doExecute(ideContext);
    }

    /**
     * Returns the key of the stored action.
     *
     * @return the key of the stored action
     */
    public abstract String getActionKey();

    /**
     * Executes the action.
     *
     * @param ideContext the IDE context
     */
    protected abstract void doExecute(IDEContext ideContext);

}
