/*
 * Style property whose base value is a paint resource node (PaintConfigElement), plus an optional
 * PaintAdaption. getResourceValue resolves the node's PaintBuilder, and isValid requires that
 * builder to be non-null. The node is stored as its element ID in a "value" attribute and the
 * adaption writes its own child. On import the ID goes to the handler's reference setter, and the
 * adaption is rebuilt with PaintAdaption.initPaintAdaption.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class PaintProperty extends AbstractStyleProperty implements AdaptableStyleProperty {

    protected PaintProperty(PropertyType type) {
        super(type);
    }

    protected PaintProperty(DOMImportExportHandler handler, LNElement element) {
        super(element);
        readFromXML(handler, element);
    }

    @Override
    public void initAdaption() {
        // The base value must be a PaintConfigElement, which decides the kind of empty adaption
        // that fits it; with no base value an empty ColorAdaption is used.
        final PaintConfigElement baseElement = (PaintConfigElement)getBaseValue();
        if (baseElement != null)
            setAdaption(baseElement.getEmptyAdaption());
        else
            setAdaption(ColorAdaption.createEmptyAdaption());
    }

    @Override
    public Object getResourceValue() {
        final Object baseValue = getBaseValue();
        return baseValue instanceof PaintConfigElement ? ((PaintConfigElement)baseValue).getPaintBuilder() : null;
    }

    @Override
    public String getResourceName() {
        final Object baseElement = getBaseValue();
        // Unlike getResourceValue, any non-null base value yields a name through its toString.
        return baseElement == null ? null : baseElement.toString();
    }

    @Override
    public boolean isValid() {
        return getResourceValue() != null;
    }

    @Override
    protected void fillXMLElement(LNElement element) {
        // Paint is present
        final AbstractDOMNode node = (AbstractDOMNode) getBaseValue();
        if (node != null)
            element.setAttribute("value", XMLUtil.toString(node.getElementID()));

        // Some Paint adaption is present
        final Adaption currentAdaption = getAdaption();
        // Only PaintAdaption subclasses are written; each adds its own child element to this
        // property's element.
        if (currentAdaption instanceof PaintAdaption)
            ((PaintAdaption)currentAdaption).fillXMLElement(element);
    }

    private void readFromXML(DOMImportExportHandler handler, LNElement element) {
        final UUID elementID = XMLUtil.getUUIDOrNull(element, "value");

        if (elementID != null)
            handler.addReferenceSetter(elementID, new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>() {
                @Override
                public void setReference(AbstractDOMNode targetReferencedObject) {
                    PaintProperty.this.setValue(targetReferencedObject);
                }
            });

        // Sets a null adaption when the element holds neither a color nor a gradient adaption, and
        // throws IllegalStateException when it holds both.
        final PaintAdaption adaption = PaintAdaption.initPaintAdaption(element);
        this.setAdaption(adaption);
    }
}
