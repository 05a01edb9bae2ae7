/*
 * Contract for items a node manager validates: validate fills a result using the external access
 * manager, and the result is stored in a non-null property. Lock methods bracket validation in the
 * multi-threaded manager, and isValidationPossible lets a manager skip validate.
 */
package com.calnolio.common.ide.validation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.external.IDEExternalAccessManager;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.object.ObservableObject;

/**
 * Nodes that implements this interface are scheduled if they need validation.
 *
 */
public interface Validatable {
    void validate(ValidationResult validationResult, IDEExternalAccessManager extAccessManager);

    NotNullProperty<ValidationResult> propNodeValidationResult();

    boolean isValidationPossible();

    ObservableObject<IDENodeValidationState> getSubTreeValidationState();

    void obtainLock(IDEContext ideContext);

    void releaseLock();
}
