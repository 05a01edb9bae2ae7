package com.calnolio.common.ide.util;

import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;

import org.jetbrains.annotations.Nullable;

/**
 * Indicates that App-Server REST access is not possible due to a network I/O error.
 */
public class AppRestAccessIOException extends LNCheckedException {
    
    /**
     * Constructs a new instance.
     * @param cause the exception that prevents REST access
     */
    AppRestAccessIOException(@Nullable Throwable cause) {
        // The message data is taken from the cause, which may be null.
        super(LNException.getMessageDataFrom(cause), cause);
    }
}
