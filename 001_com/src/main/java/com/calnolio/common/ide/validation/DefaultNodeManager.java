/*
 * Runs validations one at a time on a daemon thread that takes validatables from a deque. A
 * request that is not forced is dropped when an equal validatable is already running or queued. A
 * pause puts a PauseGate at the head of the deque. When the worker reaches the gate, it blocks
 * there until every pause is resumed, while the pausing thread waits until the gate is reached.
 * Shutdown releases the gate, pushes a poison pill to the head and joins the thread.
 */
package com.calnolio.common.ide.validation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.external.IDEExternalAccessManager;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.object.ObservableObject;
import ln.base_concurrency.DaemonThread;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.text.Text;
import ln.base_log.Logger;

/**
 * Advanced default implementation of a {@link NodeManager} which separates validatable tasks into a dedicated
 * process outside the EDT. The system clipboard functionality is used internally.
 *
 */
public class DefaultNodeManager extends AbstractNodeManager {

    private final PauseGate pauseGate = new PauseGate();
    private final ValidatorThread validatorThread = new ValidatorThread();

    /**
     * Create a new Node Manager.
     * @param ideContext   The context in which the node manager should be responsible.
     */
    public DefaultNodeManager(IDEContext ideContext) {
        super(ideContext);
        // The thread starts in the constructor, so validations can be scheduled at once.
        validatorThread.start();
    }

    /**
     * Pause the validation. In addition, it will be waited until the task being validated gained a valid lock.
     */
    @Override
    public void pauseValidation() {
        // Only the first of nested pauses queues the gate and waits. For example, pause twice
        // gives a count of 2 with the gate queued once; the second resume releases it.
        if (pauseGate.pause() == 1) {
            // addFirst makes the gate run before pending validations, as soon as the one in
            // progress finishes.
            validatorThread.queue.addFirst(pauseGate);
            // Blocks the caller until the worker is inside the gate's validate, so no validation
            // runs after pause returns.
            pauseGate.awaitPaused();
        }
    }

    /**
     * Resume the validation.
     */
    @Override
    public void resumeValidation() {
        // The worker is released only when the count falls to zero; with assertions enabled, an
        // extra resume fails the assert.
        pauseGate.resume();
    }

    @Override
    public void shutDown() {
        // Releasing the gate first lets a worker blocked in a pause go on to take the poison pill;
        // otherwise the join below would wait.
        pauseGate.resetPauses();
        validatorThread.stopAndJoin();
        super.shutDown();
    }

    @Override
    protected void doScheduleValidation(Validatable validatable, boolean force) {
        // force true bypasses the duplicate check, so the same validatable can be queued more than
        // once.
        validatorThread.enqueue(validatable, force);
    }

    private class ValidatorThread extends DaemonThread {
        /**
         * Recognised by identity in work(); it is never validated, so every method except
         * isValidationPossible throws.
         */
        private final Validatable poisonPill = new Validatable() {
            @Override
            public void validate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
                throw new UnsupportedOperationException("don't validate the poison pill");
            }

            @Override
            public NotNullProperty<ValidationResult> propNodeValidationResult() {
                throw new UnsupportedOperationException("poison pill has no validation result");
            }

            @Override
            public ObservableObject<IDENodeValidationState> getSubTreeValidationState() {
                throw new UnsupportedOperationException("poison pill has no validation state");
            }

            @Override
            public void obtainLock(IDEContext context) {
                throw new UnsupportedOperationException("don't lock the poison pill");
            }

            @Override
            public void releaseLock() {
                throw new UnsupportedOperationException("don't lock the poison pill");
            }

            @Override
            public boolean isValidationPossible() {
                return true;
            }
        };

        private final BlockingDeque<Validatable> queue = new LinkedBlockingDeque<>();
        /**
         * Holds the validatable being processed, or null while the worker waits, so isQueued also
         * sees running work.
         */
        private final AtomicReference<Validatable> current = new AtomicReference<>(null);

        private ValidatorThread() {
            super("IDENodeValidator");
        }

        private void enqueue(Validatable validatable, boolean force) {
            // Duplicates are found with equals against the running item and the queue contents.
            if (validatable.isValidationPossible() && (force || !isQueued(validatable))) {
                queue.add(validatable);
            }
        }

        private boolean isQueued(Validatable validatable) {
            return validatable.equals(current.get()) || queue.contains(validatable);
        }

        private void stopAndJoin() {
            // The pill goes to the head, so the thread exits before any still-queued validations
            // run.
            queue.addFirst(poisonPill);
            try {
                validatorThread.join();
            } catch (InterruptedException e) {
                // An interrupted join is logged, and shutdown continues.
                Logger.info("IDENodeValidation", LNException.getMessageDataFrom(e), e);
            }
        }

        @Override
        protected void work() {
            while (true) {
                try {
                    // Cleared before blocking, so a validatable that has finished no longer counts
                    // as queued.
                    current.set(null);
                    Validatable next = queue.takeFirst();
                    current.set(next);
                    if (next == poisonPill) {
                        return;
                    }
                    // Only this object, passed to validate, is published in the finally block;
                    // whatever validate records in it is what the node shows.
                    ValidationResult vr = ValidationResult.createValid();
                    updateValidationResult(ideContext, next, ValidationResult.createValidating());
                    next.obtainLock(ideContext);
                    try {
                        // Checked again because the validatable may have changed since it was
                        // queued.
                        if (next.isValidationPossible()) {
                            next.validate(vr, ideContext.getExternalAccessManager());
                        }
                    } finally {
                        next.releaseLock();
                        // Also run when validation throws, so the node does not keep showing
                        // VALIDATING; the error is logged below.
                        updateValidationResult(ideContext, next, vr);
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting ends the thread.
                    return;
                } catch (Exception | AssertionError | StackOverflowError e) {
                    // Other failures are logged, and the loop goes on with the next validatable.
                    Logger.fatal((Data) Text.valueOf("Uncaught exception"), e);
                }
            }
        }
    }

    private static class PauseGate extends AbstractTaskValidatable {

        /**
         * Depth of nested pauses; the gate is queued at 1 and released at 0.
         */
        private int pauseCount = 0;

        /**
         * Both semaphores start with no permits, so each acquire blocks until the matching
         * release.
         */
        private final Semaphore resumeSignal = new Semaphore(0);
        private final Semaphore pausedSignal = new Semaphore(0);

        @Override
        public void validate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
            try {
                // Signals the pausing thread first, then blocks the worker until resumed; an
                // interrupt also lets the worker continue.
                pausedSignal.release();
                resumeSignal.acquire();
            } catch (InterruptedException ignored) {
            }
        }

        private void awaitPaused() {
            try {
                pausedSignal.acquire();
            } catch (InterruptedException ignored) {
            }
        }

        private int pause() {
            return ++pauseCount;
        }

        private int resume() {
            assert pauseCount > 0 : "Resume called before pause";
            pauseCount--;
            if (pauseCount == 0) {
                resumeSignal.release();
            }
            return pauseCount;
        }

        /**
         * Does nothing when no pause is active; otherwise it drops all nesting and releases the
         * gate once.
         */
        private void resetPauses() {
            if (pauseCount > 0) {
                pauseCount = 0;
                resumeSignal.release();
            }
        }
    }
}
