/*
 * Converts a "ChangeOutputContainer" element into the next version's form. The superclass first
 * copies the output/input mapping attributes and encodes any fixed value. This class then writes
 * the two boolean flags with their defaults filled in. Finally it rebuilds the optional
 * OutputDataType child through the user-defined data type handler taken from the context.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.UserDefinedDataTypeHandler;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ChangeOutputContainerContentHandler extends OutputToInputMappingContentHandler {

    private static final String isIndividualAttribute = "isIndividual";
    private static final String isUseThisContainerAttribute = "isUseThisContainer";
    private static final String outputDataTypeElement = "OutputDataType";

    @Override
    public boolean canHandleElementForNextVersion(LNElement element) {
        return Util.equals(element.getName(), "ChangeOutputContainer");
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                            LNElement destinationElement) {

        // Runs the superclass step first: it copies outputColumn and inputColumn, copies
        // useInputColumn when present, and sets "data" when a FixedValueDataType child exists.
        super.handleContentForNextVersion(context, presentElement, destinationElement);

        UserDefinedDataTypeHandler userdefinedDataTypeHandler = UserDefinedDataTypeHandler.getHandler(context);

        //isIndividual
        boolean isIndividual = XMLUtil.getBoolean(presentElement, ChangeOutputContainerContentHandler.isIndividualAttribute, false);
        // A missing isIndividual is read as false and written out, so the destination always
        // carries the attribute.
        destinationElement.setAttribute(ChangeOutputContainerContentHandler.isIndividualAttribute, XMLUtil.toString(isIndividual));

        //isUseThisContainer
        boolean isUseThisContainer = XMLUtil.getBoolean(presentElement, ChangeOutputContainerContentHandler.isUseThisContainerAttribute, true);
        // Unlike isIndividual, a missing isUseThisContainer defaults to true.
        destinationElement.setAttribute(ChangeOutputContainerContentHandler.isUseThisContainerAttribute, XMLUtil.toString(isUseThisContainer));

        //OutputDataType
        LNElement outputDataType = presentElement.getChild(ChangeOutputContainerContentHandler.outputDataTypeElement);
        // Without an OutputDataType child, no such child is written; when present, it is rebuilt
        // under the same name rather than copied.
        if (outputDataType != null) {
            destinationElement.addChild(userdefinedDataTypeHandler
                    .createDataTypeBuilderFor(outputDataType)
                    .createXMLElement(outputDataTypeElement));
        }

    }

}
