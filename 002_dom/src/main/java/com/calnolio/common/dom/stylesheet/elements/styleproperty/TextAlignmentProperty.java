/*
 * Stores a text alignment, chosen from the nested TextAlign constants, as the property's base
 * value; it is written as a value attribute holding the constant name and read back with valueOf.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class TextAlignmentProperty extends AbstractStyleProperty {

    public TextAlignmentProperty(final PropertyType type) {
        super(type);
    }

    /**
     * XML constructor called by PropertyType.TEXT_ALIGN; the alignment is restored only after the
     * superclass constructor has run.
     */
    TextAlignmentProperty(final LNElement containerElement) {
        super(containerElement);
        loadValue(containerElement);
    }

    @Override
    public boolean isValid() {
        return  getBaseValue() != null;
    }

    @Override
    protected void fillXMLElement(final LNElement containerElement) {
        final TextAlign alignment = (TextAlign) getBaseValue();
        // When no alignment is set, the value attribute is left out.
        if (alignment != null) {
            containerElement.setAttribute("value", XMLUtil.toString(alignment.name()));
        }
    }

    private void loadValue(final LNElement containerElement) {
        final String value = XMLUtil.getString(containerElement, "value");
        // An empty value leaves the base value null, so isValid returns false. A name that matches
        // no TextAlign constant makes valueOf throw IllegalArgumentException.
        if (!value.isEmpty()) {
            setValue(TextAlignmentProperty.TextAlign.valueOf(value));
        }
    }

    /**
     * The XML stores these constant names, so renaming one breaks loading of XML written under the
     * old name.
     */
    public enum TextAlign {
        LEFT(UIText.DE("Linksbündig")),
        CENTER(UIText.DE("Zentriert")),
        RIGHT(UIText.DE("Rechtsbündig")),
        JUSTIFY(UIText.DE("Blocksatz"));

        private final UIText displayText;

        TextAlign(@NotNull final UIText text) {
            this.displayText = text;
        }

        @Override
        public String toString() {
            // Shows the localised label instead of the constant name; fillXMLElement writes
            // name(), not this string.
            return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
        }
    }
}
