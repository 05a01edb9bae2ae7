/*
 * Migrates a "Container" element. It always copies currentVariableUUID. Only when the source has a
 * targetVariableUUID does it also copy the target name and targetDataType, so that one attribute
 * decides whether the destination describes a target at all.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.V2013_2_LegacyUtil;

import ln.base_util.Util;
import ln.xml.LNElement;

public class PassValuesContainerContentHandler implements ScriptContentHandler {

    private static final String currentVariableUUIDAttribute = "currentVariableUUID";
    private static final String targetVariableUUIDAttribute = "targetVariableUUID";
    private static final String targetNameAttribute = "targetName";
    private static final String targetDataTypeElement = "targetDataType";

    @Override
    public boolean canHandleElementForNextVersion(LNElement presentElement) {
        // Matches every element named "Container", with no attribute check.
        return Util.equals(presentElement.getName(), "Container");
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                           LNElement destinationElement) {

        // Copied in every case, whatever getValue yields for a missing attribute.
        destinationElement.setAttribute(PassValuesContainerContentHandler.currentVariableUUIDAttribute,
                presentElement.getValue(PassValuesContainerContentHandler.currentVariableUUIDAttribute));

        // A container without targetVariableUUID keeps only its current UUID, even if it has
        // targetName or targetDataType.
        if (presentElement.getAttributes().containsKey(PassValuesContainerContentHandler.targetVariableUUIDAttribute)) {

            destinationElement.setAttribute(PassValuesContainerContentHandler.targetVariableUUIDAttribute,
                    presentElement.getValue(PassValuesContainerContentHandler.targetVariableUUIDAttribute));

            destinationElement.setAttribute(PassValuesContainerContentHandler.targetNameAttribute,
                    presentElement.getValue(PassValuesContainerContentHandler.targetNameAttribute));

            // The targetDataType child is handed to the legacy helper, which writes the converted
            // type under the same name.
            V2013_2_LegacyUtil.handleDataType(context,
                    presentElement.getChild(PassValuesContainerContentHandler.targetDataTypeElement),
                    destinationElement,
                    PassValuesContainerContentHandler.targetDataTypeElement);

        }

    }

}
