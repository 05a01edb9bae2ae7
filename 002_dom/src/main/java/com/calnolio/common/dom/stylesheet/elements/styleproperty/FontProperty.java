/*
 * Style property whose base value is a font resource node (FontConfigElement), optionally combined
 * with a FontAdaption. getAdaptedValue resolves the node's LNFontConfig and, if an adaption is
 * set, lets it derive the final Font; isValid is simply whether that yields a Font. When written,
 * the node is stored as its element ID in a "value" attribute and the adaption as a "FontAdaption"
 * child. On import the ID is handed to the import handler, which sets the base value through a
 * reference setter.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.stylesheet.elements.resources.font.FontConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.font.LNFontConfig;

import java.awt.Font;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class FontProperty extends AbstractStyleProperty implements AdaptableStyleProperty {

    public FontProperty(PropertyType type) {
        super(type);
    }

    FontProperty(DOMImportExportHandler importExportHandler, LNElement element) {
        super(element);
        readFromXML(importExportHandler, element);
    }

    /**
     * Starts with an empty FontAdaption that changes neither size nor style.
     */
    @Override
    public void initAdaption() {
        setAdaption(new FontAdaption());
    }

    @Override
    public LNFontConfig getResourceValue() {
        final Object baseValue = getBaseValue();
        // Null when no base value is set or when it is not a FontConfigElement.
        return baseValue instanceof FontConfigElement ? ((FontConfigElement)baseValue).getFontConfig() : null;
    }

    @Override
    public String getResourceName() {
        final Object baseValue = getBaseValue();
        return baseValue instanceof FontConfigElement ? baseValue.toString() : null;
    }

    @Override
    public Object getAdaptedValue() {
        final Adaption<Font> adaption = getAdaption();
        final LNFontConfig fontConfig = getResourceValue();

        if (fontConfig == null)
            return null;

        // Without an adaption the base config's own attribute map is used unchanged.
        return adaption == null ? new Font(fontConfig.createTextAttributeMap()) : adaption.getAdaptedValue(fontConfig);
    }

    @Override
    public boolean isValid() {
        return getAdaptedValue() != null;
    }

    @Override
    protected void fillXMLElement(LNElement element) {
        // Font is present
        final AbstractDOMNode node = (AbstractDOMNode) getBaseValue();
        if (node != null)
            element.setAttribute("value", XMLUtil.toString(node.getElementID()));

        // Adaption is present
        final Adaption currentAdaption = getAdaption();
        if (currentAdaption != null)
            element.addChild(currentAdaption.getXMLElement("FontAdaption"));
    }

    private void readFromXML(DOMImportExportHandler importExportHandler, LNElement element) {
        final UUID elementID = XMLUtil.getUUIDOrNull(element, "value");

        // The node is not looked up here: setValue runs only when the handler calls the setter
        // with the node resolved for this ID, so until then the base value stays unset.
        if (elementID != null)
            importExportHandler.addReferenceSetter(elementID, new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>() {
                @Override
                public void setReference(AbstractDOMNode targetReferencedObject) {
                    FontProperty.this.setValue(targetReferencedObject);
                }
            });

        final LNElement fontAdaptionNode = element.getChild("FontAdaption");
        if (fontAdaptionNode != null)
            this.setAdaption(new FontAdaption(fontAdaptionNode));
    }


}
