/*
 * Runs a wizard in two phases. execute(ActionEvent) clears any stored failure and calls prepare on
 * the calling thread. If that succeeds, it hands this object as a Runnable to a please-wait
 * dialog, where run calls execute() and keeps any WizardActionException in the shared field. After
 * the dialog returns, the stored failure is shown in an exception dialog. A prepare failure is
 * shown at once and stops the action; the only exception is a failure with neither message nor
 * cause, which ends the action without showing anything.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;

import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractWizardUserAction extends AbstractUserAction implements Runnable {

    private final DOMUIContext context;

    /**
     * Written by run and read by executeShowPleaseWait after the dialog returns; it is how a
     * failure inside the waiting phase gets back to the caller.
     */
    protected WizardActionException exception;

    protected AbstractWizardUserAction(DOMUIContext context, @NotNull Data actionName) {
        super(context, actionName);
        this.context = context;
    }

    protected abstract void prepare(DOMUIContext context, ActionEvent e) throws WizardActionException;

    protected abstract void execute() throws WizardActionException;

    @Override
    public void run() {
        try {
            execute();
        } catch (WizardActionException e) {
            exception = e;
        }
    }

    protected void execute(ActionEvent e) {
        // Reset first so a failure from an earlier run is not shown again.
        exception = null;
        try {
            prepare(context, e);
        } catch (WizardActionException exception) {
            // Lets prepare cancel quietly by throwing the no-argument WizardActionException,
            // provided its message data is NIL.
            if (exception.getMessageData().isNIL() && exception.getCause() == null) {
                return; // no message and no cause: nothing to show
            }

            LNExceptionDialogCreator.newDialog(getUIContext()).withTitle(Text.NIL).withMessage(LNException.getMessageDataFrom(exception))
                    .withThrowable(exception).show();
            return;
        }

        // Reached only when prepare completed without throwing.
        executeShowPleaseWait();
    }


    protected final void executeShowPleaseWait() {
        PleaseWaitFactory.showDialog(getUIContext(), UIText.DE("Der Assistent wird ausgeführt..."), this, null);

        // Only WizardActionException is caught in run, so other exceptions from execute() never
        // land in this field.
        if (exception != null) {
            LNExceptionDialogCreator.newDialog(getUIContext()).withTitle(Text.NIL).withMessage(LNException.getMessageDataFrom(exception))
                    .withThrowable(exception).show();
        }
    }

    @SuppressWarnings("serial")
    public static class WizardActionException extends LNCheckedException {

        /**
         * Copies the wrapped exception's message data so the dialog shows that text, and keeps the
         * original as the cause.
         */
        public WizardActionException(Exception e) {
            super(LNException.getMessageDataFrom(e), e);
        }

        public WizardActionException() {
            super();
        }

        public WizardActionException(@NotNull Data message) {
            super(message);
        }

        public WizardActionException(@NotNull Data message, Throwable t) {
            super(message, t);
        }
    }
}
