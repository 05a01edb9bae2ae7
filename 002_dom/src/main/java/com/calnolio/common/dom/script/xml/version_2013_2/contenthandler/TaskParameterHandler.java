/*
 * Migrates task InputParameter and OutputParameter declarations, treating both kinds the same way.
 * It copies the name and rebuilds the DataType child through the user-defined data type handler.
 * It then decodes DefaultData with a legacy DataType built from the same source element and writes
 * the result, encoded, as "data". Without a DataType child, only the name is carried over.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.UserDefinedDataTypeHandler;
import com.calnolio.lisa.datawrapper.legacy.Data;
import com.calnolio.lisa.datawrapper.legacy.DataType;

import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;

public class TaskParameterHandler implements ScriptContentHandler{

    private static final String inputParameterElement = "InputParameter";
    private static final String outputParameterElement = "OutputParameter";
    private static final String nameAttribute = "name";
    private static final String dataTypeElement = "DataType";
    private static final String defaultDataElement = "DefaultData";

    @Override
    public boolean canHandleElementForNextVersion(LNElement presentElement) {
        String elementName = presentElement.getName();
        return (Util.equals(elementName, inputParameterElement) || Util.equals(elementName, outputParameterElement));
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                           LNElement destinationElement) {

        UserDefinedDataTypeHandler userdefinedDataTypeHandler = UserDefinedDataTypeHandler.getHandler(context);

        // Copied in every case, before the DataType check.
        destinationElement.setAttribute(nameAttribute, presentElement.getValue(nameAttribute));

        LNElement dataTypeElement = presentElement.getChild(TaskParameterHandler.dataTypeElement);
        if (dataTypeElement != null) {

            // Both the rebuilt child and the legacy type below are built from the original source
            // element, not from the rebuilt one.
            destinationElement.addChild(userdefinedDataTypeHandler
                    .createDataTypeBuilderFor(dataTypeElement)
                    .createXMLElement(TaskParameterHandler.dataTypeElement));

            DataType parameterDataType = DataType.createDataTypeFrom(dataTypeElement);

            LNElement defaultDataElement = presentElement.getChild(TaskParameterHandler.defaultDataElement);

            // A missing DefaultData child becomes the type's null value, so "data" is always
            // written when a DataType exists.
            Data defaultData = defaultDataElement == null ? parameterDataType.nullValue() : parameterDataType.fromXMLElement(defaultDataElement);

            // Converts the legacy value to the parameter type's new representation, then
            // XML-encodes it.
            String encodedData = Encodings.encodeToXML(parameterDataType.getParameterDataType().loadFromOldData(defaultData));

            destinationElement.setAttribute("data", encodedData);

        }

    }

}
