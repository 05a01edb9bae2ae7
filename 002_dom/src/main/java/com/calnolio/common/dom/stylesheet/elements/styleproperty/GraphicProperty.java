/*
 * Style property holding a non-blank string, written to and read from a "value" attribute.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class GraphicProperty extends AbstractStyleProperty {

    public GraphicProperty(PropertyType type) {
        super(type);
    }

    GraphicProperty(LNElement element) {
        super(element);
        readFromXML(element);
    }

    @Override
    public boolean setValue(Object value) {
        // A non-String value throws ClassCastException; null, empty and whitespace-only strings
        // such as "  " are stored as null, which makes isValid false.
        String stringVal = (String)value;
        if (StringUtil.isEmpty(stringVal) || stringVal.trim().isEmpty())
            stringVal = null;
        return super.setValue(stringVal);
    }

    @Override
    public boolean isValid() {
        return getBaseValue() != null;
    }

    @Override
    protected void fillXMLElement(LNElement element) {
        if (getBaseValue() != null)
            element.setAttribute("value", XMLUtil.toString(String.valueOf(getBaseValue())));
    }

    private void readFromXML(LNElement element) {
        setValue(XMLUtil.getString(element, "value"));
    }
}
