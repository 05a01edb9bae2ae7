/*
 * Holds parameter values for one level of nested task execution and links to the enclosing level.
 * Inputs come from the enclosing level when it holds a non-NIL value, otherwise from the parameter
 * default. A value written to a name that the enclosing level declares as output is copied up to
 * it, and further up for as long as each level declares that name as output.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.Nullable;

public class ExecutionLevel {

    private final @Nullable ExecutionLevel previousLevel;
    private final Set<String> outputNames = new HashSet<>();
    private final Map<String, Data> values = new HashMap<>();

    public ExecutionLevel(@Nullable ExecutionLevel previousLevel, List<TaskParameter> inputParameters, List<TaskParameter> outputParameters) {
        this.previousLevel = previousLevel;
        for (TaskParameter outputParameter : outputParameters) {
            outputNames.add(outputParameter.getName());
        }
        for (TaskParameter inputParameter : inputParameters) {
            if (previousLevel == null) {
                values.put(inputParameter.getName(), inputParameter.getDefaultValue());
            } else {
                DataTypeBuilder dataTypeBuilder = inputParameter.getDataTypeBuilder();
                Data data = previousLevel.getParameter(inputParameter.getName(), dataTypeBuilder.getDataType());
                // Example: an input n with default 5 gets 5 when the enclosing level holds NIL for
                // n or lacks n, since getParameter yields NIL for an unknown name. Otherwise it
                // gets the enclosing value converted to n's type.
                values.put(inputParameter.getName(), data.isNIL() ? inputParameter.getDefaultValue() : data);
            }
        }
    }

    public boolean hasValue(String parameterName) {
        return values.containsKey(parameterName);
    }

    /**
     * An unknown name yields the type's NIL rather than null; a held value is passed through
     * dataType.accept.
     */
    public Data getParameter(String parameterName, UserDefinedDataType dataType) {
        Data value = values.get(parameterName);
        return value == null ? dataType.NIL() : dataType.accept(value);
    }

    /**
     * @return the value as it is held, not converted to any type; null for an unknown name
     */
    public @Nullable Data getValue(String parameterName) {
        return values.get(parameterName);
    }

    public void setParameter(String parameterName, Data data) {
        values.put(parameterName, data);
        if (previousLevel != null && previousLevel.isOutputParameter(parameterName)) {
            previousLevel.setParameter(parameterName, data);
        }
    }

    /**
     * Only names with no value yet get their default, and setParameter passes these defaults
     * upward like any other write.
     */
    public void fillOutput(List<TaskParameter> childOutput) {
        for (TaskParameter taskParameter : childOutput) {
            if (!this.values.containsKey(taskParameter.getName())) {
                setParameter(taskParameter.getName(), taskParameter.getDefaultValue());
            }
        }
    }

    public @Nullable ExecutionLevel getPreviousLevel() {
        return previousLevel;
    }

    public boolean isOutputParameter(String parameterName) {
        return outputNames.contains(parameterName);
    }
}
