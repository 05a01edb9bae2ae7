/*
 * Migrates each "fieldRow" element. It copies fieldName, fieldLength and rowEnabled unchanged and
 * hands the DataType child to V2013_2_LegacyUtil.handleDataType, which writes the converted type
 * into the destination under the same name.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.V2013_2_LegacyUtil;

import ln.base_util.Util;
import ln.xml.LNElement;

public class FieldRowContentHandler implements ScriptContentHandler {

    private static final String fieldNameAttribute = "fieldName";
    private static final String fieldLengthAttribute = "fieldLength";
    private static final String rowEnabledAttribute = "rowEnabled";
    private static final String dataTypeElement = "DataType";

    @Override
    public boolean canHandleElementForNextVersion(LNElement presentElement) {
        // Matches on the element name alone; no attribute is checked.
        return Util.equals(presentElement.getName(), "fieldRow");
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                           LNElement destinationElement) {

        // Values are copied as text without parsing, so fieldLength and rowEnabled keep exactly
        // their source spelling.
        destinationElement.setAttribute(FieldRowContentHandler.fieldNameAttribute,
                presentElement.getValue(FieldRowContentHandler.fieldNameAttribute));
        destinationElement.setAttribute(FieldRowContentHandler.fieldLengthAttribute,
                presentElement.getValue(FieldRowContentHandler.fieldLengthAttribute));
        destinationElement.setAttribute(FieldRowContentHandler.rowEnabledAttribute,
                presentElement.getValue(FieldRowContentHandler.rowEnabledAttribute));

        // The DataType child is fetched here and passed even when absent.
        V2013_2_LegacyUtil.handleDataType(context,
                presentElement.getChild(FieldRowContentHandler.dataTypeElement),
                destinationElement,
                FieldRowContentHandler.dataTypeElement);
    }

}
