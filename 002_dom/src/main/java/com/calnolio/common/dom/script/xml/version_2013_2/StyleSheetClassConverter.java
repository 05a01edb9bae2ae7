/*
 * Moves stylesheet resource elements of three configuration classes (border, color and font) to
 * the next format version. Their attributes are copied, and the classname attribute is then
 * rewritten through the shared stylesheet helper.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.stylesheet.xml.version_2013_2.StyleSheetClassConverterHelper;

import ln.xml.LNElement;

public class StyleSheetClassConverter extends AbstractScriptXMLElementConverter {
    public StyleSheetClassConverter() {
        // These three class names, handed to the base converter, select which legacy elements this
        // converter handles.
        super(
                "com.calnolio.dom.stylesheet.elements.resources.BorderConfigElement",
                "com.calnolio.dom.stylesheet.elements.resources.ColorConfigElement",
                "com.calnolio.dom.stylesheet.elements.resources.FontConfigElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement legacyElement, LNElement xmlElement, ScriptXMLTransformerContext context) {
        // Attributes are copied first so that the rewritten classname set below replaces the
        // copied value and is not overwritten by it.
        copyAttributes(legacyElement, xmlElement);
        xmlElement.setAttribute("classname",
                StyleSheetClassConverterHelper.convertClassName((String)legacyElement.getAttributes().get("classname")));
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement xmlElement, LNElement legacyElement, ScriptXMLTransformerContext context) {
        throw new UnsupportedOperationException("snh - not implemented yet: convertAttributesToPreviousVersion");
    }
}
