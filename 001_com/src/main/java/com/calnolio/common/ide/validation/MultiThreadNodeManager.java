/*
 * Runs validations as tasks on a fixed thread pool sized to the processor count minus two, with a
 * minimum of one thread. For example, 8 processors give 6 threads, and 2 processors give max(1, 0)
 * = 1 thread. A pause counter lets callers nest pauseValidation/resumeValidation pairs; while it
 * is above zero, scheduled items wait in a deque. When the counter drops back to zero, the waiting
 * items are submitted in the order they were queued. The force flag does not affect scheduling
 * here.
 */
package com.calnolio.common.ide.validation;

import com.calnolio.common.ide.IDEContext;

import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import ln.base_log.Logger;

/**
 * Multi threaded implementation of a node manager.
 */
public class MultiThreadNodeManager extends AbstractNodeManager {

    private final ExecutorService executor;
    private final Deque<Validatable> pendingValidations = new LinkedBlockingDeque<>();
    /**
     * Nesting depth of pause calls: 0 means running, and each pause adds one that a matching
     * resume must take away.
     */
    private AtomicInteger pauseCount = new AtomicInteger(0);

    public MultiThreadNodeManager(IDEContext ideContext) {
        super(ideContext);
        executor = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 2));
    }

    @Override
    public void pauseValidation() {
        pauseCount.incrementAndGet();
    }

    @Override
    public void resumeValidation() {
        // Only the resume that brings the count to exactly zero drains the queue, so two pauses
        // need two resumes.
        if (pauseCount.decrementAndGet() == 0) {
            Validatable pending;
            while ((pending = pendingValidations.poll()) != null) {
                submitValidation(pending);
            }
        }
    }

    @Override
    protected void doScheduleValidation(Validatable validatable, boolean force) {

        if (pauseCount.intValue() == 0) {
            submitValidation(validatable);
        } else {
            pendingValidations.add(validatable);
        }
    }

    private void submitValidation(Validatable validatable) {
        executor.submit(new ValidationTask(ideContext, validatable));
    }

    private static class ValidationTask implements Runnable {

        private final IDEContext ideContext;
        private final Validatable validatable;

        public ValidationTask(IDEContext ideContext, Validatable validatable) {
            this.ideContext = ideContext;
            this.validatable = validatable;
        }

        @Override
        public void run() {
            // The result starts as VALID, and validate adds messages to it, which can only make
            // its state worse.
            ValidationResult validationResult = ValidationResult.createValid();

            // VALIDATING is published before the lock is requested, so a node waiting for its lock
            // already shows as validating.
            updateValidationResult(ideContext, validatable, ValidationResult.createValidating());
            validatable.obtainLock(ideContext);
            // The lock is released even if validate throws; in that case the failure is logged
            // and the result gathered so far is published.
            try {
                if (validatable.isValidationPossible()) {
                    validatable.validate(validationResult, ideContext.getExternalAccessManager());
                }
            } catch (RuntimeException e) {
                Logger.fatal(e);
            } finally {
                validatable.releaseLock();
            }

            updateValidationResult(ideContext, validatable, validationResult);
        }
    }
}
