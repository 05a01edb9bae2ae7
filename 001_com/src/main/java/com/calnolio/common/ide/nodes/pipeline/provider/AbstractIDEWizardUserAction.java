/*
 * A user action that runs a wizard in two phases. First, prepare receives the triggering event on
 * the calling path. Then execute runs as this object's Runnable.run inside a please-wait dialog.
 * Because run cannot throw a checked exception, a failure from execute is parked in the shared
 * exception field. That field is read once the dialog call returns. Prepare failures are either
 * shown at once or, when they carry no message and no cause, end the action silently.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;

import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractIDEWizardUserAction extends AbstractUserAction implements Runnable {

    private final IDEContext ideContext;
    /**
     * Holds the failure from the latest run; cleared at the start of each execute(ActionEvent) and
     * read after the please-wait dialog.
     */
    protected WizardActionException exception;

    protected AbstractIDEWizardUserAction(IDEContext ideContext, @NotNull Data name) {
        super(ideContext, name);
        this.ideContext = ideContext;
    }

    /**
     * Runs before the wait dialog; throwing an exception with an empty message and no cause aborts
     * the action without any dialog.
     */
    protected abstract void prepare(IDEContext ideContext, ActionEvent evt) throws WizardActionException;

    protected abstract void execute() throws WizardActionException;

    @Override
    public void run() {
        try {
            execute();
        } catch (WizardActionException e) {
            // Stored instead of rethrown because Runnable.run cannot declare checked exceptions.
            this.exception = e;
        }
    }

    protected void execute(ActionEvent evt) {
        // Clearing the field keeps an error from an earlier run from being shown again.
        exception = null;

        try {
            prepare(ideContext, evt);
        } catch (WizardActionException e) {
            // An exception with neither message nor cause is treated as a quiet cancellation:
            // nothing is shown and execute never runs.
            if (StringUtil.isEmpty(e.getMessage()) && e.getCause() == null) {
                return;
            }

            LNExceptionDialogCreator.newDialog(getUIContext())
                    .withTitle((Data) Text.NIL)
                    .withMessage(LNException.getMessageDataFrom(e))
                    .withThrowable(e)
                    .show();

            return;
        }

        // Reached only when prepare finished without throwing.
        executeShowPleaseWait();
    }

    protected final void executeShowPleaseWait() {
        PleaseWaitFactory.showDialog(getUIContext(), UIText.DE("Der Assistent wird ausgeführt..."), this, null);

        // This check only sees a failure if showDialog has finished running this action when it
        // returns.
        if (exception != null) {
            LNExceptionDialogCreator.newDialog(getUIContext())
                    .withTitle((Data) Text.NIL)
                    .withMessage(LNException.getMessageDataFrom(exception))
                    .withThrowable(exception)
                    .show();
        }
    }

    private static WizardActionException unwrap(WizardActionException e) {
        return e;
    }

    /**
     * Checked exception passed between the two phases; the single-Exception constructor copies the
     * wrapped exception's message data and keeps it as the cause.
     */
    public static class WizardActionException extends LNCheckedException {

        public WizardActionException(Exception e) {
            super(LNException.getMessageDataFrom(e), e);
        }

        public WizardActionException(){
            super();
        }

        public WizardActionException(@NotNull Data message){
            super(message);
        }

        public WizardActionException(@NotNull Data message, Throwable cause){
            super(message, cause);
        }


    }
}
