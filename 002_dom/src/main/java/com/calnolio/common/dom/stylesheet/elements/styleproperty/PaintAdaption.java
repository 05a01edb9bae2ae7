/*
 * Base type for adaptions of paint resources; each one writes itself into its owner's XML element
 * and can open its own editing dialog.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;

import ln.xml.LNElement;

public abstract class PaintAdaption implements Adaption {

    /**
     * Picks the adaption stored in the element: a ColorAdaption, a GradientAdaption, or null when
     * there is neither; finding both at once throws IllegalStateException.
     */
    public static PaintAdaption initPaintAdaption(LNElement element) {
        final ColorAdaption colorAdaption = ColorAdaption.getAdaption(element);
        final GradientAdaption gradientAdaption = GradientAdaption.getAdaption(element);
        if (colorAdaption != null && gradientAdaption != null) {
            throw new IllegalStateException("snh - BorderPartConfig should not have ColorAdaption AND PaintAdaption");
        }
        return colorAdaption != null ? colorAdaption : gradientAdaption;
    }

    /**
     * Die Methode füllt das XML-Element und muss bei unterschiedlichen Adaptions behutsam sein.
     */
    abstract public void fillXMLElement(LNElement element);

    abstract public ComplexDataResult showAdaptionDialog(DOMUIContext context, PaintConfigElement paintConfigElement);
}
