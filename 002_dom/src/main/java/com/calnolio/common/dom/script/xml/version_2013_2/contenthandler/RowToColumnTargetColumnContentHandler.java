/*
 * Migrates a "targetColumnContainer" element. It copies keyValue, columnName and invertValue, and
 * rebuilds the DataType child through the user-defined data type handler instead of the legacy
 * helper. Its name check ignores attributes, so it also accepts containers that carry
 * targetColumnKey rather than keyValue.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.UserDefinedDataTypeHandler;

import ln.xml.LNElement;

public class RowToColumnTargetColumnContentHandler implements ScriptContentHandler {

    private static final String targetColumnContainerElement = "targetColumnContainer";
    private static final String keyValueAttribute = "keyValue";
    private static final String columnNameAttribute = "columnName";
    private static final String invertValueAttribute = "invertValue";
    private static final String dataTypeElement = "DataType";

    @Override
    public boolean canHandleElementForNextVersion(LNElement element) {
        // Calls equals on the name directly, so the element must have a name.
        return element.getName().equals(RowToColumnTargetColumnContentHandler.targetColumnContainerElement);
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                           LNElement destinationElement) {

        // The handler is fetched from the context on every call rather than kept in a field.
        UserDefinedDataTypeHandler userdefinedDataTypeHandler = UserDefinedDataTypeHandler.getHandler(context);

        // All three attributes are copied as text in every case, whether or not the source has
        // them.
        destinationElement.setAttribute(RowToColumnTargetColumnContentHandler.keyValueAttribute,
                presentElement.getValue(RowToColumnTargetColumnContentHandler.keyValueAttribute));
        destinationElement.setAttribute(RowToColumnTargetColumnContentHandler.columnNameAttribute,
                presentElement.getValue(RowToColumnTargetColumnContentHandler.columnNameAttribute));
        destinationElement.setAttribute(RowToColumnTargetColumnContentHandler.invertValueAttribute,
                presentElement.getValue(RowToColumnTargetColumnContentHandler.invertValueAttribute));

        LNElement dataTypeElement = presentElement.getChild(RowToColumnTargetColumnContentHandler.dataTypeElement);
        // Without a DataType child, the destination gets no type; when present, it is rebuilt
        // under the same name.
        if (dataTypeElement != null) {
            destinationElement.addChild(userdefinedDataTypeHandler.createDataTypeBuilderFor(dataTypeElement)
                    .createXMLElement(RowToColumnTargetColumnContentHandler.dataTypeElement));
        }

    }

}
