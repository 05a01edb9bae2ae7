/*
 * Migrates a "targetColumnContainer" element that carries a targetColumnKey attribute. It copies
 * the key and columnName as they stand and passes the DataType child to
 * V2013_2_LegacyUtil.handleDataType, which writes the converted type into the destination.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.V2013_2_LegacyUtil;

import ln.base_util.Util;
import ln.xml.LNElement;

public class ColumnToRowTargetColumnContainerContentHandler implements ScriptContentHandler {

    private static final String targetColumnKeyAttribute = "targetColumnKey";
    private static final String columnNameAttribute = "columnName";
    private static final String dataTypeElement = "DataType";

    @Override
    public boolean canHandleElementForNextVersion(LNElement presentElement) {
        // The attribute test is what separates this from the row-to-column container, which uses
        // the same element name but carries keyValue instead.
        return Util.equals(presentElement.getName(), "targetColumnContainer") &&
                presentElement.getAttributes().containsKey(ColumnToRowTargetColumnContainerContentHandler.targetColumnKeyAttribute);
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                           LNElement destinationElement) {

        destinationElement.setAttribute(ColumnToRowTargetColumnContainerContentHandler.targetColumnKeyAttribute,
                presentElement.getValue(ColumnToRowTargetColumnContainerContentHandler.targetColumnKeyAttribute));
        destinationElement.setAttribute(ColumnToRowTargetColumnContainerContentHandler.columnNameAttribute,
                presentElement.getValue(ColumnToRowTargetColumnContainerContentHandler.columnNameAttribute));

        // The child is passed as fetched, even if absent, and the result is written under the same
        // DataType name.
        V2013_2_LegacyUtil.handleDataType(context,
                presentElement.getChild(ColumnToRowTargetColumnContainerContentHandler.dataTypeElement),
                destinationElement,
                ColumnToRowTargetColumnContainerContentHandler.dataTypeElement);
    }

}
