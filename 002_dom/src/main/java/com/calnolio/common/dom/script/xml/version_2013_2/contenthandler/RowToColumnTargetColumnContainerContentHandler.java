/*
 * Migrates a "targetColumnContainer" element that carries keyValue, the row-to-column counterpart
 * of the targetColumnKey container. It copies keyValue and columnName, converts the DataType child
 * through V2013_2_LegacyUtil.handleDataType, and copies invertValue last.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.V2013_2_LegacyUtil;

import ln.base_util.Util;
import ln.xml.LNElement;

public class RowToColumnTargetColumnContainerContentHandler implements ScriptContentHandler {

    private static final String keyValueAttribute = "keyValue";
    private static final String columnNameAttribute = "columnName";
    private static final String dataTypeElement = "DataType";
    private static final String invertValueAttribute = "invertValue";

    @Override
    public boolean canHandleElementForNextVersion(LNElement element) {
        // Requires keyValue as well as the name. RowToColumnTargetColumnContentHandler accepts the
        // same name with no attribute check, so which of the two runs depends on how the caller
        // picks among handlers.
        return Util.equals(element.getName(), "targetColumnContainer") &&
                element.getAttributes().containsKey(RowToColumnTargetColumnContainerContentHandler.keyValueAttribute);
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                           LNElement destinationElement) {

        destinationElement.setAttribute(RowToColumnTargetColumnContainerContentHandler.keyValueAttribute,
                presentElement.getValue(RowToColumnTargetColumnContainerContentHandler.keyValueAttribute));
        destinationElement.setAttribute(RowToColumnTargetColumnContainerContentHandler.columnNameAttribute,
                presentElement.getValue(RowToColumnTargetColumnContainerContentHandler.columnNameAttribute));
        // The DataType child is passed as fetched, even if absent, and the result is written under
        // the same name.
        V2013_2_LegacyUtil.handleDataType(context,
                presentElement.getChild(RowToColumnTargetColumnContainerContentHandler.dataTypeElement),
                destinationElement,
                RowToColumnTargetColumnContainerContentHandler.dataTypeElement);
        // invertValue is copied as text, without parsing it as a boolean.
        destinationElement.setAttribute(RowToColumnTargetColumnContainerContentHandler.invertValueAttribute,
                presentElement.getValue(RowToColumnTargetColumnContainerContentHandler.invertValueAttribute));
    }

}
