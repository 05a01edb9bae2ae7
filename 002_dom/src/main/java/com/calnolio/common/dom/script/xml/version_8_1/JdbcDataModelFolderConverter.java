/*
 * Converts JDBC data model folders to the next format version. The default conversion runs first,
 * then the folder row format and the FOLDER_16 icon ID are set, as FolderConverter does for
 * non-root folders. Only the LISA class name is listed as handled, and the backward direction
 * keeps the default behaviour.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.base.xml.LegacyRowFormat;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Arrays;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Class converter for JdbcDataModelFolder.
 *
 */
class JdbcDataModelFolderConverter extends DefaultVersionElementConverter {

    @Override
    public Iterable<String> getHandledClassNames() {
        return Arrays.asList("com.calnolio.lisa.script.elements.datamodel.jdbc.JDBCDataModelFolderElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement sourceElement, LNElement targetElement,
            ScriptXMLTransformerContext context) {
        super.convertAttributesToNextVersion(sourceElement, targetElement, context);
        targetElement.setAttribute("rowFormat", LegacyRowFormat.getRowFormatFolderName());
        targetElement.setAttribute("keyIconId", XMLUtil.toString(Symbol.FOLDER_16.getIconID()));
    }

}
