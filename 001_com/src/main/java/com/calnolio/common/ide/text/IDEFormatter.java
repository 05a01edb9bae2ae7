/*
 * Contract for turning data types, user-defined types and type builders into display Names. It has
 * two defaults: the user mode GLOBAL, and rendering UI text through
 * DisplayDataFormatContextManager. The implementations shown return Name.NIL for null input.
 */
package com.calnolio.common.ide.text;

import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.usermode.UserMode;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IDEFormatter {

    @NotNull
    <T extends Data> Name formatToName(@Nullable DataType<T> dataType);

    @NotNull
    <T extends Data> Name formatToName(@Nullable UserDefinedDataType<T> userDefinedDataType);

    @NotNull
    <T extends Data> Name formatToName(@Nullable DataTypeBuilder dataTypeBuilder);

    @NotNull
    default UserMode getUserMode() {
        // Implementations that depend on a mode override this.
        return UserMode.GLOBAL;
    }

    @NotNull
    default String formatToString(@NotNull UIText text) {
        // Uses the display format context and is not affected by the user mode.
        return DisplayDataFormatContextManager.toDisplayString(text);
    }
}
