/*
 * Adapts a Consumer of the external access manager to a Validatable, so that arbitrary work can
 * run through a node manager's validation queue.
 */
package com.calnolio.common.ide.validation;

import com.calnolio.common.ide.external.IDEExternalAccessManager;

import java.util.function.Consumer;

/**
 * Validatable instance, implemented with a consumer with the {@link IDEExternalAccessManager} as argument.
 */
public class TaskValidatable extends AbstractTaskValidatable {

    private final Consumer<IDEExternalAccessManager> consumer;

    public TaskValidatable(Consumer<IDEExternalAccessManager> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void validate(ValidationResult validationResult, IDEExternalAccessManager extAccessManager) {
        // The validation result is ignored, so the task adds no messages; the result it gets keeps
        // the state it was created with.
        consumer.accept(extAccessManager);
    }
}
