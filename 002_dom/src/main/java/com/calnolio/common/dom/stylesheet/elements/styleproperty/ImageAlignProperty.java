/*
 * Style property whose value is one of the two AlignSide constants, LEFT or RIGHT, written to and
 * read from the constant's name in a "value" attribute.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ImageAlignProperty extends AbstractStyleProperty {

    public ImageAlignProperty(PropertyType type) {
        super(type);
    }

    ImageAlignProperty(LNElement element) {
        super(element);
        readFromXML(element);
    }

    @Override
    public boolean isValid() {
        return getBaseValue() != null;
    }

    @Override
    protected void fillXMLElement(LNElement element) {
        AlignSide value = (AlignSide) getBaseValue();
        if (value != null)
            element.setAttribute("value", XMLUtil.toString(value.name()));
    }

    private void readFromXML(LNElement element) {
        String anchorVal = XMLUtil.getString(element, "value");
        // An empty attribute leaves the value unset; a name that is not an AlignSide constant
        // makes valueOf throw IllegalArgumentException.
        if (!anchorVal.isEmpty())
            setValue(AlignSide.valueOf(anchorVal));
    }

    /**
     * Each constant carries a localized label, and toString returns that label's display string
     * instead of the constant name.
     */
    enum AlignSide {

        LEFT(UIText.DE("Links vom Text")),
        RIGHT(UIText.DE("Rechts vom Text"));

        AlignSide(@NotNull UIText text) {
            this.label = text;
        }

        private final UIText label;

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString((Data) label);
        }
    }

}
