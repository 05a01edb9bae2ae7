/*
 * Holds one task parameter's name, whether a fixed value is used, and that value, as a complex
 * property that can be copied and edited; switching the flag off resets the value to NIL of its
 * type.
 */
package com.calnolio.common.ide.nodes.ui.utils;

import com.calnolio.common.ide.action.SelfRepresentativeComplexProperty;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class TaskParameterValue extends SelfRepresentativeComplexProperty<TaskParameterValue> {

    private final Name parameterName;
    @NotNull
    private Bool useFixedValue;
    @NotNull
    private Data fixedValue;

    /**
     * A new entry does not use a fixed value and holds NIL of the given type.
     */
    public TaskParameterValue(Name parameterName, DataType parameterDataType) {
        this(parameterName, Bool.FALSE, parameterDataType.NIL());
    }

    public TaskParameterValue(Name parameterName, @NotNull Bool useFixedValue, @NotNull Data fixedValue) {
        this.parameterName = parameterName;
        this.useFixedValue = useFixedValue;
        this.fixedValue = fixedValue;
    }

    /**
     * The new instance shares the same name, flag and value objects.
     */
    public TaskParameterValue createCopy() {
        return new TaskParameterValue(parameterName, useFixedValue, fixedValue);
    }

    public Name getParameterName() {
        return parameterName;
    }

    public boolean isUseFixedValue() {
        return useFixedValue.booleanValue();
    }

    public void setUseFixedValue(boolean value) {
        this.useFixedValue = Bool.valueOf(value);
        // Switching the flag off replaces the value with NIL of the current value's type, while
        // switching it on keeps the value.
        if (!value) {
            this.fixedValue = this.fixedValue.getDataType().NIL();
        }
    }

    @NotNull
    public Data getFixedValue() {
        return fixedValue;
    }

    /**
     * The flag is left unchanged.
     */
    public void setFixedValue(@NotNull Data fixedValue) {
        this.fixedValue = fixedValue;
    }

}
