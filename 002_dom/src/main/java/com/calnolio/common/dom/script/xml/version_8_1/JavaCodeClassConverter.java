/*
 * Converts class elements to the next format version: the default conversion runs first, then the
 * element's name is stored as javaCodeClassName. JavaCode children get their own content handler.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_8_1.contenthandler.JavaCodeContentHandler;

import java.util.Arrays;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Class converter for JavaCode-related elements.
 */
class JavaCodeClassConverter extends DefaultVersionElementConverter {

    JavaCodeClassConverter() {
        // The handler is registered in the constructor, so it is in place before any conversion
        // runs.
        registerContentHandler("JavaCode", new JavaCodeContentHandler());
    }

    @Override
    public Iterable<String> getHandledClassNames() {
        return Arrays.asList(
            "com.calnolio.lisa.script.elements.classes.ClassElement",
            "com.calnolio.dom.script.elements.classes.ClassElement"
        );
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement sourceElement, LNElement targetElement,
            ScriptXMLTransformerContext context) {
        super.convertAttributesToNextVersion(sourceElement, targetElement, context);
        
        // The value is read from the source element's name attribute, so it holds the name as it
        // was before conversion.
        String toString = XMLUtil.toString(XMLUtil.getString(sourceElement, "name"));
        targetElement.setAttribute("javaCodeClassName", toString);
    }

}
