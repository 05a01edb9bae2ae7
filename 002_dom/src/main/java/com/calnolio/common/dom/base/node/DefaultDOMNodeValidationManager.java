/*
 * Runs node validations on one background daemon thread and keeps a validity state per node, which
 * it updates and reports to listeners on the Swing event thread. Nodes are queued by
 * scheduleValidation, which node change events also call; the worker takes each node from the
 * front of a blocking deque, calls validateNode and passes the messages to applyValidationResult.
 * A node is invalid when it has messages or any invalid child, and each flip in validity is
 * counted up the parent chain by propagateValidity. Pausing puts a gate at the front of the queue
 * that blocks the worker, while nodes scheduled meanwhile gather in a side set until the last
 * resume. Shutdown puts a stop marker at the front and waits for the worker to end.
 */
package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

import ln.base_concurrency.DaemonThread;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.other.UUID;
import ln.base_log.Logger;

public class DefaultDOMNodeValidationManager implements DOMNodeValidationManager, DOMNodeListener {
    
    /**
     * Sentinel compared by identity in the worker loop; once taken, the loop ends without
     * validating it.
     */
    private static final Validatable stopMarker = new Validatable() {
        @Override
        public void validateNode(List<Data> messages) {}
        @Override
        public boolean validationPossible() {
            return true;
        }
        @Override
        public boolean shouldSaveValidationState() {
            return false;
        }
    };

    /**
     * Doubles as a queue entry whose validation blocks the worker until the pause depth falls back
     * to zero.
     */
    private final PauseGate pauseGate = new PauseGate();
    /**
     * Keyed by object identity rather than equals; only nodes whose shouldSaveValidationState is
     * true are stored here.
     */
    private final Map<Validatable, ValidationState> validationStates = new IdentityHashMap<>();
    private final Collection<ValidationListener> globalListeners = new HashSet<>();
    private final Map<Validatable, List<ValidationListener>> validationListeners = new HashMap<>();
    private BlockingDeque<Validatable> scheduledNodes = new LinkedBlockingDeque<>();
    private final ValidationWorker validationWorker = new ValidationWorker();
    /**
     * Non-null only while paused; it collects scheduled nodes in insertion order without
     * duplicates and is appended to the queue on the last resume. It is read and replaced only
     * under the worker's monitor.
     */
    private LinkedHashSet<Validatable> pausedNodes;
    
    /**
     * Breadth-first walk that validates each node and queues its children, skipping the whole
     * subtree of a deactivated ActivatableElement. It stops after the first node that adds a
     * message, so it returns true only if no visited node reported one. The queue and stored
     * states are not used.
     */
    public static boolean isStructureValid(AbstractDOMNode root) {
        List<Data> messages = new ArrayList<>();
        Deque<AbstractDOMNode> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty() && messages.isEmpty()) {
            AbstractDOMNode current = queue.removeFirst();
            if (!(current instanceof ActivatableElement) || ((ActivatableElement) current).isActivated()) {
                queue.addAll(current.getChildren());
                current.validateNode(messages);
            }
        }
        return messages.isEmpty();
    }
    
    public DefaultDOMNodeValidationManager() {
        // Each manager starts its own worker thread here, and it keeps running until shutDown.
        validationWorker.start();
    }
    
    @Override
    public void nodeKilled(DOMExecutionContext executionContext,
            AbstractDOMNode nodeKilled, AbstractDOMNode droppedParent) {
        // Removes the queue entry, the listeners and the stored state, so a killed node is not
        // validated or reported again.
        unscheduleValidation(nodeKilled);
        validationListeners.remove(nodeKilled);
        validationStates.remove(nodeKilled);
    }
    
    @Override
    public void subjectChanged(DOMExecutionContext executionContext,
            DOMNodeListener.Subject source) {
        if (!(source instanceof AbstractDOMNode)) {
            return;
        }
        
        AbstractDOMNode changedNode = (AbstractDOMNode) source;
        if (changedNode.validationPossible()) {
            scheduleValidation(changedNode);
        } else {
            // A node that cannot be validated gets an empty message list, applied on the event
            // thread, which clears earlier messages and can make it valid again.
            LNSwingUtilities.invokeLater(() -> applyValidationResult(changedNode, Collections.emptyList()));
        }
    }
    
    @Override
    public void register(Set<Subject> subjects) {
    }
    
    @Override
    public void childAdded(AbstractDOMNode parent, AbstractDOMNode child) {
        // Passes true as the prior validity because the new child was not counted yet, so only a
        // stored invalid child state raises the parent's invalid count by one.
        propagateValidity(parent, true, validationStates.get(child));
    }
    
    @Override
    public void childRemoved(AbstractDOMNode parent, AbstractDOMNode child) {
        ValidationState childState = validationStates.get(child);
        // Passes the child's current validity as old and null, which counts as valid, as new, so
        // removing an invalid child lowers the parent's count by one.
        boolean childValid = childState == null || childState.isValid();
        propagateValidity(parent, childValid, null);
    }
    
    @Override
    public boolean isNodeValid(Validatable node) {
        // Nodes without a stored state count as valid.
        return validationStates.get(node) == null || validationStates.get(node).isValid();
    }
    
    @Override
    public ValidationState getNodeValidationState(Validatable node) {
        // A node without a stored state is queued for validation, but this call still returns
        // null.
        ValidationState state = validationStates.get(node);
        if (state == null) {
            scheduleValidation(node);
        }
        return state;
    }
    
    @Override
    public void addGlobalValidationListener(ValidationListener listener) {
        globalListeners.add(listener);
    }
    
    @Override
    public void removeGlobalValidationListener(ValidationListener listener) {
        globalListeners.remove(listener);
    }
    
    @Override
    public void addValidationListener(Validatable element, ValidationListener listener) {
        List<ValidationListener> listeners = validationListeners.get(element);
        if (listeners == null) {
            listeners = new ArrayList<>();
            validationListeners.put(element, listeners);
        }
        listeners.add(listener);
    }
    
    @Override
    public void removeValidationListener(Validatable element, ValidationListener listener) {
        List<ValidationListener> listeners = validationListeners.get(element);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
    
    @Override
    public void shutDown() {
        // The marker goes to the front, so nodes still queued behind it are never validated.
        scheduledNodes.addFirst(stopMarker);
        synchronized (validationWorker) {
            // A worker parked on the pause gate is let through so that it can take the stop marker.
            if (pausedNodes != null) {
                // Releases a permit so a worker blocked in the pause gate returns and takes the
                // marker; if the gate is still queued, the marker is already ahead of it.
                pauseGate.resumeSignal.release();
            }
        }
        try {
            // An interrupt while waiting is logged, and the method returns without waiting
            // further.
            validationWorker.join();
        } catch (InterruptedException ex) {
            Logger.info("DOMNodeValidation", LNException.getMessageDataFrom(ex), ex);
        }
    }
    
    @Override
    public void scheduleValidation(Validatable node) {
        synchronized (validationWorker) {
            // While paused, nodes go into the side set, which drops duplicates. Otherwise a node
            // already in the queue, compared by equals, is not added again. Nodes whose
            // validationPossible is false are ignored in both cases.
            if (pausedNodes != null && node.validationPossible()) {
                pausedNodes.add(node);
            } else if (!scheduledNodes.contains(node) && node.validationPossible()) {
                scheduledNodes.add(node);
            }
        }
    }

    @Override
    public void unscheduleValidation(Validatable node) {
        synchronized (validationWorker) {
            // While paused, only the side set is changed, so a node queued before the pause stays
            // in the queue.
            if (pausedNodes != null) {
                pausedNodes.remove(node);
            } else {
                scheduledNodes.remove(node);
            }
        }
    }
    
    @Override
    public UUID getElementID() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void waitForValidation() {
        // Queues a probe that counts the latch down when the worker validates it, so nodes queued
        // earlier have been validated by then, though their results may still wait on the event
        // thread. Global listeners are also notified for the probe. While paused, the probe waits
        // in the side set until resume.
        final CountDownLatch latch = new CountDownLatch(1);
        this.scheduleValidation(new Validatable() {
            @Override
            public void validateNode(List<Data> messages) {
                latch.countDown();
            }
            @Override
            public boolean validationPossible() {
                return true;
            }
            @Override
            public boolean shouldSaveValidationState() {
                return false;
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ex) {
            // give up
        }
    }
    
    @Override
    public void pauseValidation() {
        synchronized (validationWorker) {
            // Only the first of nested pause calls queues the gate and creates the side set. For
            // example, pause, pause, resume leaves the depth at 1, and validation stays held.
            boolean pausedFirstTime = pauseGate.enterPause() == 1;
            if (pausedFirstTime) {
                scheduledNodes.addFirst(pauseGate);
                pausedNodes = new LinkedHashSet<>();
            }
        }
    }

    @Override
    public void resumeValidation() {
        synchronized (validationWorker) {
            // When the depth reaches zero, exitPause has already released the gate, and the side
            // set is appended to the queue in insertion order.
            boolean completelyResumed = pauseGate.exitPause() == 0;
            if (completelyResumed) {
                scheduledNodes.addAll(pausedNodes);
                pausedNodes = null;
            }
        }
    }

    @Override
    public void clearScheduledNodes() {
        // Empties the queue only; the side set used while paused is kept.
        scheduledNodes.clear();
    }
    
    protected ValidationState getNodeValidationStateWithoutScheduling(Validatable node) {
        return validationStates.get(node);
    }

    protected void handleValidationException(Throwable ex) {
        // Subclasses may override this hook; the worker calls it for any throwable from a
        // validation and then goes on with the next node.
        Logger.fatal(ex);
    }
    
    private void applyValidationResult(Validatable node, List<Data> messages) {
        // Results from the worker are re-posted to the Swing event thread, so this path changes
        // states and calls listeners only there.
        if (LNSwingUtilities.isEventDispatchThread()) {
            ValidationState state = validationStates.get(node);
            // A fresh state is used even when it is not stored, so listeners still get a state,
            // but the next result for that node starts from valid again.
            if (state == null) {
                state = new ValidationState();
                if (node.shouldSaveValidationState()) {
                    validationStates.put(node, state);
                }
            }
            // Passing the old validity upward moves the parent's count only if this node flipped:
            // valid to invalid gives +1 and invalid to valid gives -1.
            boolean oldValidity = state.isValid();
            state.setMessages(messages);
            boolean newValidity = state.isValid();
            notifyListeners(node, oldValidity != newValidity, state);
            if (node instanceof AbstractDOMNode) {
                AbstractDOMNode surveyNode = (AbstractDOMNode) node;
                propagateValidity(surveyNode.getParent(), oldValidity, state);
            }
        } else {
            LNSwingUtilities.invokeLater(() -> applyValidationResult(node, messages));
        }
    }
    
    /**
     * Takes a parent node, the child's validity before the change, and the child's new state,
     * where null counts as valid. If the child flipped, the parent's invalid count moves by one
     * and the call repeats one level up with the parent's own before and after. For example, a
     * child turning invalid under a parent at count 0 makes the count 1 and the grandparent +1. A
     * second invalid child raises the count to 2, but the parent does not flip, so propagation
     * stops there.
     */
    private void propagateValidity(AbstractDOMNode node, boolean oldValidity, ValidationState childState) {
        boolean childValid = childState == null || childState.isValid();
        if (oldValidity != childValid) {
            if (node != null) {
                ValidationState validationState = validationStates.get(node);
                // For a node that does not save state, the count change goes into a state that is
                // not kept.
                if (validationState == null) {
                    validationState = new ValidationState();
                    if (node.shouldSaveValidationState()) {
                        validationStates.put(node, validationState);
                    }
                }
                boolean nodeOldValidity = validationState.isValid();
                if (childValid) {
                    validationState.decrementInvalidCount();
                } else {
                    validationState.incrementInvalidCount();
                }
                boolean nodeNewValidity = validationState.isValid();
                notifyListeners(node, nodeOldValidity != nodeNewValidity, validationState);
                propagateValidity(node.getParent(), nodeOldValidity, validationState);
            }
        }
    }
    
    private void notifyListeners(Validatable node, boolean validityChanged, ValidationState state) {
        // Global listeners are called first, then the node's own listeners, all on the calling
        // thread.
        for (ValidationListener listener : globalListeners) {
            listener.validationFinished(node, validityChanged, state);
        }
        List<ValidationListener> listeners = validationListeners.get(node);
        if (listeners != null) {
            for (ValidationListener listener : listeners) {
                listener.validationFinished(node, validityChanged, state);
            }
        }
    }
    
    /**
     * Single consumer: takeFirst blocks while the queue is empty. An interrupt is ignored and the
     * loop goes on, and any other throwable goes to handleValidationException without ending the
     * thread.
     */
    private class ValidationWorker extends DaemonThread {
        private ValidationWorker() {
            super("DOMNodeValidationThread");
        }
        @Override
        protected void work() {
            boolean continueWorking = true;
            while (continueWorking) {
                try {
                    Validatable node = scheduledNodes.takeFirst();
                    if (node == stopMarker) {
                        continueWorking = false;
                    } else {
                        List<Data> messages = new ArrayList<>();
                        node.validateNode(messages);
                        // Returns at once off the event thread, since the result is re-posted
                        // there, so the worker never waits for listeners.
                        applyValidationResult(node, messages);
                    }
                } catch (InterruptedException ex) {
                    // keep going
                } catch (Throwable ex) {
                    handleValidationException(ex);
                }
            }
        }
    }

    /**
     * When validated, the gate blocks on a fair semaphore that starts with no permits, until the
     * final resume releases one or an interrupt ends the wait. pauseDepth changes only under the
     * manager's worker monitor.
     */
    private static class PauseGate implements Validatable {
        private final Semaphore resumeSignal = new Semaphore(0, true);
        private int pauseDepth = 0;
        @Override
        public void validateNode(List<Data> messages) {
            try {
                this.resumeSignal.acquire();
            } catch (InterruptedException e) {}
        }
        @Override
        public boolean validationPossible() {
            return true;
        }
        @Override
        public boolean shouldSaveValidationState() {
            return false;
        }
        /**
         * @return number of pause calls 
         */
        private int enterPause() {
            return ++this.pauseDepth;
        }
        /**
         * @return number of pause calls or 0 if this was the last resume call necessary to resume execution
         */
        private int exitPause() {
            --this.pauseDepth;
            assert this.pauseDepth >= 0 : "Called resume() before pause()?";
            if (this.pauseDepth == 0) {
                // If the resume comes before the worker reaches the gate, the permit is kept and
                // the gate passes straight through.
                this.resumeSignal.release();
            }
            return this.pauseDepth;
        }
    }
}
