/*
 * Names data types from each type's own UI name in the current locale format context and never
 * looks at a user mode, so getUserMode keeps the interface default GLOBAL. It needs no IDE
 * context, and null inputs give Name.NIL.
 */
package com.calnolio.common.ide.text;

import com.calnolio.common.ide.data.DataTypeBuilder;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * formatter using the data type's UI name directly, with no mode check
 */
public class DirectFormatter implements IDEFormatter {

    @Override
    @NotNull
    public <T extends Data> Name formatToName(@Nullable DataType<T> dataType) {
        if (dataType == null) {
            return Name.NIL;
        } else {
            return Name.TYPE.convert(dataType.getUIName().format(BaseLocaleManager.getDataFormatContext()));
        }
    }

    @Override
    @NotNull
    public <T extends Data> Name formatToName(@Nullable UserDefinedDataType<T> userDefinedDataType) {
        if (userDefinedDataType == null) {
            return Name.NIL;
        } else {
            // A user-defined type is named by its base data type.
            return formatToName(userDefinedDataType.getBaseDataType());
        }
    }

    @Override
    @NotNull
    public <T extends Data> Name formatToName(@Nullable DataTypeBuilder dataTypeBuilder) {
        if (dataTypeBuilder == null) {
            return Name.NIL;
        } else {
            // The builder is reduced to its base data type, so any naming the builder itself would
            // do is bypassed.
            return formatToName(dataTypeBuilder.getBaseDataType());
        }
    }
}
