/*
 * Runs validations one at a time on the Swing event dispatch thread, and every entry point asserts
 * that it is on that thread. Scheduled items go into a FIFO queue, and an item already queued is
 * skipped unless the call forces it. A single posted drain event handles one item and then posts
 * the next, so other UI events can run between validations. Nested pauses stop draining, and
 * resuming posts a drain again when the queue is not empty.
 */
package com.calnolio.common.ide.validation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.SwingUtilities;

/**
 * Single threaded implementation of a node manager.
 *
 */
public class SingleThreadNodeManager extends AbstractNodeManager {

    private final Deque<Validatable> pendingQueue = new ArrayDeque<>();
    private final Runnable drainTask = this::runNext;
    /**
     * Nesting depth of pause calls, read and written only on the event dispatch thread.
     */
    private int pauseDepth = 0;
    /**
     * Keeps at most one drain event posted at a time.
     */
    private boolean drainScheduled = false;

    public SingleThreadNodeManager(IDEContext ideContext) {
        super(ideContext);
    }

    @Override
    public void pauseValidation() {
        assertEventDispatchThread();
        pauseDepth++;
    }

    @Override
    public void resumeValidation() {
        assertEventDispatchThread();
        pauseDepth--;
        scheduleDrain();
    }


    @Override
    protected void doScheduleValidation(Validatable validatable, boolean force) {
        assertEventDispatchThread();
        // The queue check uses equals, so an item is queued only once unless forced. Forcing adds
        // a second copy, and that copy is validated again later.
        if (force || !pendingQueue.contains(validatable)) {
            pendingQueue.add(validatable);
            scheduleDrain();
        }
    }

    private void assertEventDispatchThread() {
        assert LNSwingUtilities.isEventDispatchThread();
    }

    private void scheduleDrain() {
        if (!pendingQueue.isEmpty() && !drainScheduled && pauseDepth == 0) {
            SwingUtilities.invokeLater(drainTask);
            drainScheduled = true;
        }
    }

    private void runNext() {
        drainScheduled = false;
        // A drain that was posted before a pause does nothing; the matching resume posts a new
        // one.
        if (pauseDepth == 0) {
            Validatable validatable = pendingQueue.removeFirst();

            // show intermediate no valid state to print this to the ui
            ValidationResult validationResult = ValidationResult.createValid();
            updateValidationResult(ideContext, validatable, ValidationResult.createValidating());

            // Paints synchronously, because validate runs on this same thread and would otherwise
            // block the repaint that shows VALIDATING.
            repaintPanel();

            // The result is published even if validate throws, so the node does not keep showing
            // VALIDATING.
            try {
                if (validatable.isValidationPossible()) {
                    validatable.validate(validationResult, ideContext.getExternalAccessManager());
                }
            } finally {
                updateValidationResult(ideContext, validatable, validationResult);
            }
            // Posts the next drain only after this item is finished, giving one item per event.
            scheduleDrain();
        }
    }

    private void repaintPanel() {
        IDEPanel panel = ideContext.getIDEPanel();
        panel.paintImmediately(panel.getBounds());
    }
}
