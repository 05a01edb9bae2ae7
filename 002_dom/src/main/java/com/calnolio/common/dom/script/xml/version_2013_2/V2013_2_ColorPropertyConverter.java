/*
 * Renames ColorProperty stylesheet elements to PaintProperty when moving to the next version, and
 * PaintProperty back to ColorProperty when moving to the previous one. All other attributes are
 * copied unchanged. Both class names are registered with the base converter, so elements that
 * already carry the PaintProperty class are handled too and pass through as they are.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class V2013_2_ColorPropertyConverter extends AbstractXMLElementConverter<ScriptXMLTransformerContext> {

    private static final String COLOR_PROPERTY_CLASS =
            "com.calnolio.dom.stylesheet.elements.styleproperty.ColorProperty";

    private static final String PAINT_PROPERTY_CLASS =
            "com.calnolio.dom.stylesheet.elements.styleproperty.PaintProperty";

    private static final String CLASSNAME_ATTRIBUTE = "classname";

    public V2013_2_ColorPropertyConverter() {
        super(COLOR_PROPERTY_CLASS, PAINT_PROPERTY_CLASS);
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement legacyElement, LNElement xmlElement, ScriptXMLTransformerContext context) {

        copyAttributes(legacyElement, xmlElement);

        // The check reads the value already copied onto the target element, so only a
        // ColorProperty classname is replaced.
        if(XMLUtil.getString(xmlElement, CLASSNAME_ATTRIBUTE).equals(COLOR_PROPERTY_CLASS)) {
            xmlElement.setAttribute(CLASSNAME_ATTRIBUTE, XMLUtil.toString(PAINT_PROPERTY_CLASS));
        }
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement xmlElement, LNElement legacyElement, ScriptXMLTransformerContext context) {

        copyAttributes(xmlElement, legacyElement);

        // Mirror of the forward step, applied to the legacy target after copying.
        if(XMLUtil.getString(legacyElement, CLASSNAME_ATTRIBUTE).equals(PAINT_PROPERTY_CLASS)) {
            legacyElement.setAttribute(CLASSNAME_ATTRIBUTE, XMLUtil.toString(COLOR_PROPERTY_CLASS));
        }
    }
}
