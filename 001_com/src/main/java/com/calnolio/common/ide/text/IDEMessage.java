/*
 * A message whose text is built only when a formatter is supplied, so one message can render
 * differently under different formatters. DataMessage wraps fixed Data and ignores the formatter.
 */
package com.calnolio.common.ide.text;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface IDEMessage {

    @NotNull
    Data getMessageText(IDEFormatter formatter);

    class DataMessage implements IDEMessage {

        private final Data data;

        public DataMessage(@NotNull final Data data) {
            this.data = data;
        }

        @NotNull
        @Override
        public Data getMessageText(final IDEFormatter formatter) {
            return data;
        }
    }
}
