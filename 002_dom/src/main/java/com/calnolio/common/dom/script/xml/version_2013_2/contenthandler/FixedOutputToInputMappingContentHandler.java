/*
 * Migrates several column and property element kinds that share the output-to-input mapping layout
 * and add a fixed output. The superclass copies the mapping attributes and any fixed value data.
 * This class then adds an optional displayName, the fixedOutput attribute and a FixedDataType
 * child rebuilt through the user-defined data type handler.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.UserDefinedDataTypeHandler;

import java.util.HashSet;
import java.util.Set;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class FixedOutputToInputMappingContentHandler extends OutputToInputMappingContentHandler {

    /**
     * Element names this handler accepts; being a set, adding "DeleteRowColumn" twice still leaves
     * one entry.
     */
    static private Set<String> handledElementNames = new HashSet<>();
    static {
        handledElementNames.add("DeleteRowColumn");
        handledElementNames.add("ValueRowColumn");
        handledElementNames.add("AccountRowColumn");
        handledElementNames.add("PostingLineColumn");
        handledElementNames.add("PostingHeaderProperty");
        handledElementNames.add("DeleteRowColumn");
        handledElementNames.add("mappingList");
    }

    private static final String displayNameAttribute = "displayName";
    private static final String fixedOutputAttribute = "fixedOutput";
    private static final String fixedDataTypeElement = "FixedDataType";

    @Override
    public boolean canHandleElementForNextVersion(LNElement element) {
        // "OutputToInputMapping" is not in the set, so this override stops plain mappings from
        // matching here even though the superclass would accept them.
        return handledElementNames.contains(element.getName());
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                            LNElement destinationElement) {

        // Copies the shared mapping attributes and the encoded fixed value before the fixed-output
        // attributes are added.
        super.handleContentForNextVersion(context, presentElement, destinationElement);

        UserDefinedDataTypeHandler userdefinedDataTypeHandler = UserDefinedDataTypeHandler.getHandler(context);

        // displayName is written only when the source has it, so an absent name stays absent.
        if (XMLUtil.containsAttribute(presentElement, displayNameAttribute))
            destinationElement.setAttribute(displayNameAttribute, presentElement.getValue(displayNameAttribute));

        // fixedOutput is set in every case, whatever getValue yields.
        destinationElement.setAttribute(fixedOutputAttribute, presentElement.getValue(fixedOutputAttribute));

        LNElement fixedDataType = presentElement.getChild(fixedDataTypeElement);
        // The FixedDataType child is optional; when present, it is rebuilt rather than copied,
        // under the same name.
        if (fixedDataType != null) {
            destinationElement.addChild(userdefinedDataTypeHandler
                    .createDataTypeBuilderFor(fixedDataType)
                    .createXMLElement(fixedDataTypeElement));
        }
    }
}
