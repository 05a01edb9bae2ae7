/*
 * Factories for German prompt texts that put a formatted data type name in place of %1. The text
 * variants build the UIText right away with the given formatter. The message variants return an
 * IDEMessage that waits to format until getMessageText is called with a formatter.
 */
package com.calnolio.common.ide.text;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class IDEMessages {

    @NotNull
    public static <T extends Data> UIText textFieldWithDataType(@NotNull IDEFormatter formatter,
                                                          @NotNull DataType<T> dataType) {
        return UIText.textDE("Bitte wählen Sie ein Feld vom Typ '%1'!")
                .param("%1", formatter.formatToName(dataType))
                .build();
    }

    @NotNull
    public static <T extends Data> IDEMessage messageFieldWithDataType(@NotNull DataType<T> dataType) {
        // The data type is captured; formatting runs again on every getMessageText call, with that
        // call's formatter.
        return formatter -> UIText.textDE("Bitte wählen Sie ein Feld vom Typ '%1'!")
                .param("%1", formatter.formatToName(dataType))
                .build();
    }

    @NotNull
    public static <T extends Data> UIText textTaskReturnDataType(@NotNull IDEFormatter formatter,
                                                           @NotNull DataType<T> dataType) {
        return UIText.textDE("Bitte wählen Sie eine Aufgabe, die den Typ '%1' zurückgibt!")
                .param("%1", formatter.formatToName(dataType))
                .build();
    }

    @NotNull
    public static <T extends Data> IDEMessage messageTaskReturnDataType(@NotNull DataType<T> dataType) {
        // Delegates to textTaskReturnDataType, so both variants share one template string.
        return formatter -> textTaskReturnDataType(formatter, dataType);
    }

}
