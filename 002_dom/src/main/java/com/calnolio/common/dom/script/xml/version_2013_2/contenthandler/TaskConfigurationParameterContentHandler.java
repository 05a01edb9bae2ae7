/*
 * Migrates stored task parameter values in four element kinds. Each element's task UUID is read
 * from an attribute of its parent, and the attribute's name is chosen by the element's own name.
 * The parameter type is looked up in the TaskElementCache from the context: the output type for
 * taskOutputBeforeClose, the input type for the others. The old Data child is decoded with that
 * type and re-encoded into a "data" attribute. When the cache has no type, the destination stays
 * empty.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.TaskElementCache;
import com.calnolio.lisa.datawrapper.legacy.Data;
import com.calnolio.lisa.datawrapper.legacy.DataType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;

public class TaskConfigurationParameterContentHandler implements ScriptContentHandler {

    static final private String taskBeforeCloseElement = "taskBeforeClose";
    static final private String taskInputBeforeCloseElement = "taskInputBeforeClose";
    static final private String taskOutputBeforeCloseElement = "taskOutputBeforeClose";
    static final private String taskAfterCloseElement = "taskAfterClose";
    static final private String taskInputAfterCloseElement = "taskInputAfterClose";
    static final private String changedTaskParameterValueElement = "ChangedTaskParameterValue";
    static final private String taskElementTag = "taskElement";

    /**
     * Every name here also has an entry in parentAttributeByElement, which resolveTaskKey relies
     * on.
     */
    static final private Set<String> handledElementNames = new HashSet<>();
    static {
       handledElementNames.add(taskInputBeforeCloseElement);
       handledElementNames.add(taskInputAfterCloseElement);
       handledElementNames.add(changedTaskParameterValueElement);
       handledElementNames.add(taskOutputBeforeCloseElement);
    }

    /**
     * Maps an element name to the parent attribute that holds the task UUID. For example,
     * taskInputBeforeClose and taskOutputBeforeClose both read the parent's taskBeforeClose, while
     * ChangedTaskParameterValue reads taskElement.
     */
    static final private Map<String, String> parentAttributeByElement = new HashMap<>();
    static {
        parentAttributeByElement.put(taskInputBeforeCloseElement, taskBeforeCloseElement);
        parentAttributeByElement.put(taskOutputBeforeCloseElement, taskBeforeCloseElement);
        parentAttributeByElement.put(taskInputAfterCloseElement, taskAfterCloseElement);
        parentAttributeByElement.put(changedTaskParameterValueElement, taskElementTag);
    };

    static private final String parameterNameAttribute = "parameterName";

    @Override
    public boolean canHandleElementForNextVersion(LNElement presentElement) {
        return handledElementNames.contains(presentElement.getName());
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                           LNElement destinationElement) {

        TaskElementCache taskCache = TaskElementCache.getTaskCache(context);
        String elementName = presentElement.getName();
        String parameterName = presentElement.getValue(TaskConfigurationParameterContentHandler.parameterNameAttribute);
        // The task key has to be resolved before the type lookup, since the cache is queried per
        // task UUID and parameter name.
        String taskElementUUID = resolveTaskKey(presentElement);

        final DataType parameterDataType;
        // Only taskOutputBeforeClose uses the output lookup; the three other accepted names look
        // up an input parameter.
        if (Util.equals(elementName, taskOutputBeforeCloseElement))
            parameterDataType = taskCache.getOutputParameterDataType(taskElementUUID, parameterName);
        else
            parameterDataType = taskCache.getInputParameterDataType(taskElementUUID, parameterName);

        // With no known type, the parameter is dropped entirely: neither parameterName nor data is
        // written.
        if (parameterDataType != null) {
            destinationElement.setAttribute(parameterNameAttribute, parameterName);

            LNElement oldDataElement = presentElement.getChild("Data");
            // A missing Data child becomes the type's null value, so "data" is always set once the
            // type is known.
            Data data = oldDataElement == null ? parameterDataType.nullValue() : parameterDataType.fromXMLElement(oldDataElement);
            String encodedData = Encodings.encodeToXML(parameterDataType.getParameterDataType().loadFromOldData(data));
            destinationElement.setAttribute("data", encodedData);
        }

    }

    /**
     * For example, a taskOutputBeforeClose element whose parent has taskBeforeClose="X" resolves
     * to "X". The element must have a parent, and its name must be a key in the map, which
     * canHandle ensures for accepted elements.
     */
    static private String resolveTaskKey(LNElement element) {
        String elementName = element.getName();
        String parentAttribute = parentAttributeByElement.get(elementName);
        return element.getParent().getValue(parentAttribute);
    }
}
