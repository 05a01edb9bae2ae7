/*
 * Holds one gradient proportion, a float value plus a flag for whether it is absolute. It can be
 * built directly or read from an XML element, and it is written back under the same two attribute
 * keys.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.gradient;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class LNGradientProportion {
    //private data
    private float proportionValue;
    private boolean absolute;
    //constructors
    public LNGradientProportion(float proportionValue, boolean absolute) {
        this.proportionValue = proportionValue;
        this.absolute = absolute;
    }
    public LNGradientProportion(LNElement element) {
        loadFromElement(element);
    }
    //public methods
    public float getProportionValue() { return proportionValue; }
    public void setProportionValue(float proportionValue) {
        this.proportionValue = proportionValue;
    }
    public boolean isAbsolute() { return absolute; }
    private void loadFromElement(LNElement element) {
        proportionValue = XMLUtil.getFloat(element,"keyGradientPropotion");
        // A missing absolute attribute gives false, so elements saved without the flag load as
        // non-absolute.
        absolute = XMLUtil.getBoolean(element,"keyGradientPropotionAbsolute",false);
    }
    public void doFillXMLElement(LNElement xml) {
        xml.setAttribute("keyGradientPropotion",XMLUtil.toString(this.proportionValue));
        xml.setAttribute("keyGradientPropotionAbsolute",XMLUtil.toString(this.absolute));
    }
}
