/*
 * Base for tasks run through the validation queue: each keeps its own result property starting as
 * unknown, always accepts validation, takes no lock and has no subtree state.
 */
package com.calnolio.common.ide.validation;

import com.calnolio.common.ide.IDEContext;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.object.ObservableObject;

public abstract class AbstractTaskValidatable implements Validatable {
    /**
     * Starts as unknown; the node manager replaces the value through propNodeValidationResult.
     */
    private final NotNullProperty<ValidationResult> validationResult = new SimpleNotNullProperty<>(ValidationResult.createUnknown());

    @Override
    public NotNullProperty<ValidationResult> propNodeValidationResult() {
        return validationResult;
    }

    @Override
    public boolean isValidationPossible() {
        return true;
    }

    @Override
    public ObservableObject<IDENodeValidationState> getSubTreeValidationState() {
        // Throws on every call, since a task has no subtree to summarise.
        throw new UnsupportedOperationException("Not meant to be called!");
    }

    @Override
    public void obtainLock(IDEContext ideContext) {
    }

    @Override
    public void releaseLock() {
    }
}
