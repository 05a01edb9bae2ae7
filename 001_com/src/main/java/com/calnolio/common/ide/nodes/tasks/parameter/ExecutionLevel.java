/*
 * Holds the parameter values of one nested task execution and links to the level that encloses it,
 * forming the chain that TaskParameterContext pushes and pops. Each input is seeded from the
 * enclosing level's value of the same name, converted to the input's type, or from the input's
 * default when that value is NIL or there is no enclosing level. Writes pass upward through each
 * enclosing level that declares the name as an output.
 */
package com.calnolio.common.ide.nodes.tasks.parameter;

import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.nodes.NodeResolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

public class ExecutionLevel {

    @Nullable
    private final ExecutionLevel previousLevel;

    /**
     * Only the declared output names; a nested level's setParameter checks them to decide whether
     * a write travels up here.
     */
    private final Set<Name> outputNames = new HashSet<>();
    private final Map<Name, Data> values = new HashMap<>();

    public ExecutionLevel(@Nullable ExecutionLevel previousLevel, List<TaskParameter> inputParameters,
                          List<TaskParameter> outputParameters, NodeResolver nodeResolver) {
        this.previousLevel = previousLevel;

        for (TaskParameter outputParameter : outputParameters) {
            outputNames.add(outputParameter.getName());
        }
        for (TaskParameter inputParameter : inputParameters) {
            if (previousLevel != null) {
                DataTypeBuilder typeBuilder = inputParameter.getDataTypeBuilder();
                // A name the enclosing level lacks comes back as type.NIL(), so the input's
                // default is used then as well.
                Data previousLevelParameterValue = previousLevel.getParameter(inputParameter.getName(),
                                                                              typeBuilder.getUserDefinedDataType(nodeResolver));
                values.put(inputParameter.getName(),
                           previousLevelParameterValue.isNIL() ? inputParameter.getDefaultValue() : previousLevelParameterValue);
            } else {
                values.put(inputParameter.getName(), inputParameter.getDefaultValue());
            }
        }
    }

    public boolean hasValue(Name name) {
        return values.containsKey(name);
    }

    public Data getParameter(Name name, UserDefinedDataType type) {
        Data value = values.get(name);
        if (value == null) {
            return type.NIL();
        } else {
            return type.accept(value);
        }
    }

    public void setParameter(Name name, Data value) {
        values.put(name, value);
        // Recursive: the value climbs level by level as long as each next enclosing level declares
        // the name as an output, and stops at the first that does not.
        if (previousLevel != null && previousLevel.hasOutput(name)) {
            previousLevel.setParameter(name, value);
        }
    }

    public void fillOutput(List<TaskParameter> expectedOutputs) {
        for (TaskParameter expectedOutput : expectedOutputs) {
            // Values already present, including inputs with the same name, are kept; defaults that
            // are filled in also propagate upward through setParameter.
            if (!values.containsKey(expectedOutput.getName())) {
                setParameter(expectedOutput.getName(), expectedOutput.getDefaultValue());
            }
        }
    }

    @Nullable
    public ExecutionLevel getPreviousLevel() {
        return previousLevel;
    }

    public boolean hasOutput(Name name) {
        return outputNames.contains(name);
    }
}
