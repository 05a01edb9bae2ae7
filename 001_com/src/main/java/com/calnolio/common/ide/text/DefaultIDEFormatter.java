/*
 * Formats data types into Names for the IDE and reads the user mode from the context's
 * user-defined configuration manager on every call, so a mode change shows up on the next call.
 * Null inputs give Name.NIL.
 */
package com.calnolio.common.ide.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.usermode.UserMode;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultIDEFormatter implements IDEFormatter {

    @NotNull
    private final IDEContext context;

    public DefaultIDEFormatter(@NotNull IDEContext context) {
        this.context = context;
    }

    @Override
    @NotNull
    public <T extends Data> Name formatToName(@Nullable DataType<T> dataType) {
        if (dataType == null) {
            return Name.NIL;
        } else {
            // The format context is fetched per call; StaticDataTypeBuilder chooses the name for
            // the current user mode, and the formatted text is then converted to a type Name.
            DataFormatContext formatContext = BaseLocaleManager.getDataFormatContext();
            UserMode userMode = context.getUserDefinedConfigurationManager().getUserMode();
            return Name.TYPE.convert(StaticDataTypeBuilder.getName(dataType, userMode).format(formatContext));
        }
    }

    @Override
    @NotNull
    public <T extends Data> Name formatToName(@Nullable UserDefinedDataType<T> userDefinedDataType) {
        if (userDefinedDataType == null) {
            return Name.NIL;
        } else {
            // A user-defined type is named by its base data type, through the DataType overload.
            return formatToName(userDefinedDataType.getBaseDataType());
        }
    }

    @Override
    @NotNull
    public <T extends Data> Name formatToName(@Nullable DataTypeBuilder dataTypeBuilder) {
        if (dataTypeBuilder == null) {
            return Name.NIL;
        } else {
            // Here the builder names itself, using the external access manager's node resolver and
            // the current user mode, instead of being reduced to a base type.
            return dataTypeBuilder.getName(context.getExternalAccessManager().getNodeResolver(),
                    context.getUserDefinedConfigurationManager().getUserMode());
        }
    }

    @Override
    @NotNull
    public UserMode getUserMode() {
        // Read fresh on every call rather than cached.
        return context.getUserDefinedConfigurationManager().getUserMode();
    }
}
