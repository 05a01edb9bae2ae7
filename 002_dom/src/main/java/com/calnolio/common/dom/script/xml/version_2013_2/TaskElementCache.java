/*
 * Records the declared input and output parameter names of each task, with their data types, keyed
 * by the task's elementID. Later conversion steps can then look up a parameter's type by task and
 * name. One cache lives per transformer context and is created lazily under a fixed property key.
 * fillParameters must therefore run for a task before any lookup for that task returns a value.
 * Lookups for an unknown task or parameter return null.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.DataType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

public class TaskElementCache {
    private static final String PROPERTY_NAME = "parametrizedTasks";

    private Map<String, Map<String, DataType>> inputParameters = new HashMap<String, Map<String, DataType>>();
    private Map<String, Map<String, DataType>> outputParameters = new HashMap<String, Map<String, DataType>>();

    /**
     * The cache is created on first use and stored in the context, so every converter sharing that
     * context reads and fills the same maps.
     */
    public static TaskElementCache getTaskCache(ScriptXMLTransformerContext ctx) {
        TaskElementCache cache = (TaskElementCache) ctx.getProperty(PROPERTY_NAME);
        if (cache == null) {
            cache = new TaskElementCache();
            ctx.setProperty(PROPERTY_NAME, cache);
        }

        return cache;
    }

    public void fillParameters(LNElement taskNode) {
        String elementID = taskNode.getValue("elementID");

        Map<String, DataType> tmpInputParameters = new HashMap<String, DataType>();
        Map<String, DataType> tmpOutputParameters = new HashMap<String, DataType>();

        LNElement parameterHandlerNode = taskNode.getChild("TaskParameterHandler");
        if (parameterHandlerNode != null) {
            fillParameterMap(parameterHandlerNode, tmpInputParameters, "InputParameter");
            fillParameterMap(parameterHandlerNode, tmpOutputParameters, "OutputParameter");
        }

        // A task is registered even without a TaskParameterHandler child, with empty maps. A
        // second call with the same ID replaces the earlier entries.
        inputParameters.put(elementID, tmpInputParameters);
        outputParameters.put(elementID, tmpOutputParameters);
    }

    @Nullable
    public DataType getInputParameterDataType(String taskId, String parameterName) {
        Map<String, DataType> stringDataTypeMap = inputParameters.get(taskId);
        if (stringDataTypeMap == null)
            return null;

        return stringDataTypeMap.get(parameterName);
    }

    @Nullable
    public DataType getOutputParameterDataType(String taskId, String parameterName) {
        Map<String, DataType> stringDataTypeMap = outputParameters.get(taskId);
        if (stringDataTypeMap == null)
            return null;

        return stringDataTypeMap.get(parameterName);
    }

    @SuppressWarnings("unchecked")
    private static void fillParameterMap(LNElement parent, Map<String, DataType> parameterMap, String childName) {
        // Parameters without a DataType child are skipped, and a repeated name keeps the last type
        // read.
        for (LNElement paramElement : (List<LNElement>) (List) parent.getChildren(childName)) {
            String name = paramElement.getValue("name");
            LNElement dataTypeNode = paramElement.getChild("DataType");
            if (dataTypeNode != null) {
                parameterMap.put(name, DataType.createDataTypeFrom(dataTypeNode));
            }
        }
    }
}
