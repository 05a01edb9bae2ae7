/*
 * Immutable record of one validation result change: the item, its previous result (which may be
 * null) and its non-null new result. The constructor stores the references given to it, and the
 * getters return them unchanged.
 */
package com.calnolio.common.ide.validation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes the change of the validation result of a {@link Validatable}.
 *
 */
public final class ValidationEvent {

    private final Validatable validatable;
    private final ValidationResult oldResult;
    private final ValidationResult newResult;

    public ValidationEvent(@NotNull Validatable validatable, @Nullable ValidationResult oldResult,
            @NotNull ValidationResult newResult) {
        this.validatable = validatable;
        this.oldResult = oldResult;
        this.newResult = newResult;
    }

    @NotNull
    public Validatable getValidatable() {
        return validatable;
    }

    @Nullable
    public ValidationResult getOldValidationResult() {
        return oldResult;
    }

    @NotNull
    public ValidationResult getNewValidationResult() {
        return newResult;
    }

}
