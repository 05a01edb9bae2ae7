/*
 * Implements every validation manager operation as a no-op: nothing is queued, stored or reported,
 * and waiting or pausing returns at once.
 */
package com.calnolio.common.dom.base.node;

/**
 * Pretends to do nothing. Do not use in editor.
 */
public class ExecutionDOMNodeValidationManager implements DOMNodeValidationManager {

    public void childAdded(AbstractDOMNode parent, AbstractDOMNode child) {}

    public void childRemoved(AbstractDOMNode parent, AbstractDOMNode child) {}

    public boolean isNodeValid(Validatable node) {
        // Reports every node as invalid, whereas the default manager treats a node without state
        // as valid.
        return false;
    }

    public ValidationState getNodeValidationState(Validatable node) {
        // Always null, since no state is ever kept.
        return null;
    }

    public void addGlobalValidationListener(ValidationListener listener) {}

    public void removeGlobalValidationListener(ValidationListener listener) {}

    public void addValidationListener(Validatable surveyNode, ValidationListener listener) {}

    public void removeValidationListener(Validatable surveyNode, ValidationListener listener) {}

    public void shutDown() {}

    public void scheduleValidation(Validatable surveyNode) {}

    public void unscheduleValidation(Validatable surveyNode) {}

    public void waitForValidation() {}

    public void pauseValidation() {}

    public void resumeValidation() {}

    public void clearScheduledNodes() {}
}
