/*
 * Checked exception that carries a Data message, such as a UIText, saying why a connection config
 * cannot be used, with an optional cause.
 */
package com.calnolio.common.ide.nodes.connections;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;

import org.jetbrains.annotations.NotNull;

public class InvalidConnectionConfigException extends LNCheckedException {
    public InvalidConnectionConfigException(@NotNull Data data) {
        super(data);
    }

    public InvalidConnectionConfigException(@NotNull Data data,
            Throwable t) {
        super(data,
                t);
    }
}
