/*
 * Boolean style property that defaults to false and is always valid.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class LineWrapProperty extends AbstractStyleProperty {

    public LineWrapProperty(PropertyType type) {
        super(type);
        // A new property starts as false rather than unset.
        super.setValue(false);
    }

    LineWrapProperty(LNElement element) {
        super(element);
        readFromXML(element);
    }

    @Override
    public boolean setValue(Object value) {
        // null is turned into false, so this method never clears the value to null.
        if (value == null)
            return super.setValue(false);
        return super.setValue(value);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    protected void fillXMLElement(LNElement element) {
        if (getBaseValue() != null)
            element.setAttribute("value", XMLUtil.toString(String.valueOf(getBaseValue())));
    }

    private void readFromXML(LNElement element) {
        // A missing attribute reads as false.
        super.setValue(XMLUtil.getBoolean(element, "value", false));
    }
}
