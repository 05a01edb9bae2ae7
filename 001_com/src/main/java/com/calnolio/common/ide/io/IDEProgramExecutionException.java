package com.calnolio.common.ide.io;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;

import org.jetbrains.annotations.NotNull;

/**
 * A checked exception signaling a failure while executing an IDE program.
 *
 */
public class IDEProgramExecutionException extends LNCheckedException {
    /** Creates a new exception with the given message data object. */
    public IDEProgramExecutionException(@NotNull Data messageData) {
        super(messageData);
    }

    /** Creates a new exception stemming from the given exception. */
    public IDEProgramExecutionException(Exception e) {
        // The message data comes from the given exception, which is also kept as the cause.
        super(LNException.getMessageDataFrom(e), e);
    }

    /** Creates a new exception with the given message data object and cause. */
    public IDEProgramExecutionException(@NotNull Data messageData, Throwable cause) {
        // Keeps the cause for the stack trace, while the message comes from the given data alone.
        super(messageData, cause);
    }
}
