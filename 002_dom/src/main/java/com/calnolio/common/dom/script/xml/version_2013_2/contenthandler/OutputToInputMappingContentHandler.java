/*
 * Migrates "OutputToInputMapping" elements and serves as the base for the ChangeOutputContainer
 * and fixed-output handlers. It copies the column attributes. When a FixedValueDataType child
 * declares the type of the fixed value, it converts the fixedValue string into the new encoded
 * form, stored under "data".
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.Data;
import com.calnolio.lisa.datawrapper.legacy.DataType;

import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class OutputToInputMappingContentHandler implements ScriptContentHandler {

    private static final String outputColumnAttribute = "outputColumn";
    private static final String useInputColumnAttribute = "useInputColumn";
    private static final String inputColumnAttribute = "inputColumn";
    private static final String fixedValueAttribute = "fixedValue";
    private static final String dataAttribute = "data";
    private static final String fixedValueDataTypeElement = "FixedValueDataType";

    @Override
    public boolean canHandleElementForNextVersion(LNElement element) {
        return Util.equals(element.getName(), "OutputToInputMapping");
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                           LNElement destinationElement) {

        // Both column attributes are set in every case; only useInputColumn below is conditional.
        destinationElement.setAttribute(outputColumnAttribute, presentElement.getValue(outputColumnAttribute));
        destinationElement.setAttribute(inputColumnAttribute, presentElement.getValue(inputColumnAttribute));

        if (XMLUtil.containsAttribute(presentElement, useInputColumnAttribute))
            destinationElement.setAttribute(useInputColumnAttribute, presentElement.getValue(useInputColumnAttribute));

        LNElement fixedDataTypeElement = presentElement.getChild(OutputToInputMappingContentHandler.fixedValueDataTypeElement);
        // Without a FixedValueDataType child, the fixedValue text is not carried over in any form.
        if (fixedDataTypeElement != null) {

            String fixedValue = XMLUtil.getString(presentElement, fixedValueAttribute);
            DataType fixedDataType = DataType.createDataTypeFrom(fixedDataTypeElement);

            // The legacy type parses the string into a Data value. That value is converted into
            // the parameter type's new representation and then XML-encoded.
            Data fixedJavaValue = fixedDataType.fromJavaObject(fixedValue);
            String fixedXMLValue = Encodings.encodeToXML(fixedDataType.getParameterDataType().loadFromOldData(fixedJavaValue));

            // The destination stores the value under "data", not under the source's fixedValue
            // name.
            destinationElement.setAttribute(dataAttribute, fixedXMLValue);

        }
    }

}
