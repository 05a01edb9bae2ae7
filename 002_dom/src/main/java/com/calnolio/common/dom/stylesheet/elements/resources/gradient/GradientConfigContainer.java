/*
 * Holds one segment of a gradient: a start color, an end color and the share of the gradient
 * length it covers, given as an LNGradientProportion. A segment is either built from the three
 * values or read from an XML element. doFillXMLElement writes the same three child element names
 * that load reads back, so a saved segment can be read again. Listener registration and
 * node-deletion handling are passed on to the two colors only; the proportion takes part in
 * neither.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.gradient;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorConfig;

import java.util.Set;

import ln.xml.LNElement;

public class GradientConfigContainer {

    private LNColorConfig startColor;
    private LNColorConfig endColor;
    private LNGradientProportion proportion;

    public GradientConfigContainer(LNColorConfig startColor, LNColorConfig endColor, LNGradientProportion proportion) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.proportion = proportion;
    }

    public GradientConfigContainer(DOMImportExportHandler imp, LNElement element) {
        load(imp, element);
    }

    public LNColorConfig getStartColor() { return startColor; }

    public void setStartColor(LNColorConfig startColor) { this.startColor = startColor; }

    public LNColorConfig getEndColor() { return endColor; }

    public void setEndColor(LNColorConfig endColor) { this.endColor = endColor; }

    public LNGradientProportion getProportion() { return proportion; }

    public void setProportion(LNGradientProportion proportion) { this.proportion = proportion; }

    /**
     * Each part is written into its own new child element, and the children are added to out in
     * start, end, proportion order; the child names must match the ones read in load.
     */
    protected void doFillXMLElement(LNElement out) {
        LNElement start = new LNElement("KeyGradientStartColorElement");
        startColor.doFillXMLElement(start);
        LNElement end = new LNElement("KeyGradientEndColorElement");
        endColor.doFillXMLElement(end);
        LNElement proportionElement = new LNElement("KeyGradientPropotionElement");
        proportion.doFillXMLElement(proportionElement);
        out.addChild(start);
        out.addChild(end);
        out.addChild(proportionElement);
    }

    /**
     * Registers both colors as listener subjects; the owning config calls this for every segment.
     */
    void registerListeners(Set<DOMNodeListener.Subject> todo) {
        startColor.register(todo);
        endColor.register(todo);
    }

    /**
     * Passes a deleted node to both colors, with false as the second argument to each; the
     * proportion is left as it is.
     */
    void handleNodeKilled(AbstractDOMNode node) {
        startColor.nodeKilled(node, false);
        endColor.nodeKilled(node, false);
    }

    /**
     * Replaces each field from the child with the matching name, reading the same three names that
     * doFillXMLElement writes.
     */
    private void load(DOMImportExportHandler imp, LNElement element) {
        startColor = new LNColorConfig(imp, element.getChild("KeyGradientStartColorElement"));
        endColor = new LNColorConfig(imp, element.getChild("KeyGradientEndColorElement"));
        proportion = new LNGradientProportion(element.getChild("KeyGradientPropotionElement"));
    }
}
