package com.calnolio.common.ide.util;

import calnolio.service.connection.ClientErrorObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Indicates that App-Server REST access is not possible.
 */
public class AppRestAccessException extends Exception {

    private ClientErrorObject clientError;

    /**
     * Constructs a new instance.
     * @param clientError the error object returned by the REST service
     */
    AppRestAccessException(@NotNull ClientErrorObject clientError) {
        // The error message becomes the exception message; clientError must not be null or this
        // line throws.
        super(clientError.getErrorMessage());
        this.clientError = clientError;
    }

    /**
     * Returns the HTTP status code to be returned by the REST service.
     * @return the HTTP status code
     */
    public int getStatus() {
        return clientError.getStatus();
    }

    /**
     * Returns the additional error detail provided by the REST service.
     * @return the additional error detail or <code>null</code> if no such detail is provided.
     */
    public @Nullable String getDetail() {
        return clientError.getDetail();
    }
}
