package com.calnolio.common.dom.base.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

public interface DOMNodeValidationManager {
    
    public void childAdded(AbstractDOMNode parent, AbstractDOMNode child);
    public void childRemoved(AbstractDOMNode parent, AbstractDOMNode child);
    
    public boolean isNodeValid(Validatable node);
    
    public ValidationState getNodeValidationState(Validatable node);
    
    public void addGlobalValidationListener(ValidationListener listener);
    public void removeGlobalValidationListener(ValidationListener listener);
    
    public void addValidationListener(Validatable surveyNode, ValidationListener listener);
    public void removeValidationListener(Validatable surveyNode, ValidationListener listener);
    
    public void shutDown();
    
    public void scheduleValidation(Validatable surveyNode);
    public void unscheduleValidation(Validatable surveyNode);
    
    /** Blocks until all currently pending validation taskes have been completed.
     *  While this method returns, new validations can be added.
     */
    public void waitForValidation();
        
    /**
     * Prevents the currently running and all following validations until {@link #resumeValidation} is called. This
     * prevents the validation thread from validating {@link Validatable}s. The call can be repeated multiple times,
     * in this case {@link #resumeValidation} must be called the same number of times again in order to resume validation.
     **/
    public void pauseValidation();
    
    public void resumeValidation();
    
    public void clearScheduledNodes();
    
    /**
     * Called once a node has been validated, or when its validity changed through a child;
     * validityChanged tells whether isValid() flipped.
     */
    public interface ValidationListener {
        public void validationFinished(Validatable nodeValidated, boolean validityChanged, ValidationState newState);
    }
    
    /**
     * A node is valid only when it has no own messages and no invalid children. invalidCount
     * counts invalid direct children and is kept up to date by the manager.
     */
    public final class ValidationState {
        private final List<Data> messages = new ArrayList<>();
        private int invalidCount = 0;
        public List<Data> getValidationMessages() {
            return Collections.unmodifiableList(messages);
        }
        public boolean isValid() {
            return invalidCount == 0 && messages.isEmpty();
        }
        /**
         * Replaces the node's own messages and leaves the child count unchanged.
         */
        void setMessages(List<Data> messages) {
            this.messages.clear();
            this.messages.addAll(messages);
        }
        void incrementInvalidCount() {
            invalidCount++;
        }
        void decrementInvalidCount() {
            invalidCount--;
        }
    }
}
