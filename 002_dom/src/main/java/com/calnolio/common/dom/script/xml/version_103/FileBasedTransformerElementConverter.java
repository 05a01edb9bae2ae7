/*
 * Upgrades CSV and XML transformer elements. Each one gets its attributes copied and a new
 * targetTypeElementID added, and is then appended to a list kept in the context under
 * fileBasedTransformerElements. Downgrading copies attributes back.
 */
package com.calnolio.common.dom.script.xml.version_103;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.DataUtils;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class FileBasedTransformerElementConverter extends AbstractScriptXMLElementConverter {

    static final String fileBasedTransformerKey = "fileBasedTransformerElements";

    public FileBasedTransformerElementConverter() {
        super("com.calnolio.common.dom.script.elements.transformers.csv.CSVTransformerElement",
                "com.calnolio.common.dom.script.elements.transformers.xml.XMLTransformerElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, ScriptXMLTransformerContext context) {
        copyAttributes(oldElement, newElement);
        newElement.setAttribute("targetTypeElementID", XMLUtil.toString(DataUtils.createUUID()));

        // The list is created and stored on first use, so every later element of the same
        // transform lands in the same list. A value of another type under this key fails the cast.
        List<LNElement> clonedElements = context.getProperty(fileBasedTransformerKey);
        if (clonedElements == null) {
            clonedElements = new ArrayList<>();
            context.setProperty(fileBasedTransformerKey, clonedElements);
        }

        clonedElements.add(newElement);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext, LNElement newElement, LNElement oldElement, ScriptXMLTransformerContext context) {
        copyAttributes(newElement, oldElement);
    }

}
