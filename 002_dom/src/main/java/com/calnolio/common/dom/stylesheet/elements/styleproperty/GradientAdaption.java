/*
 * Adapts a gradient paint by replacing the gradient direction and holding one pair of
 * ColorAdaptions (start and end color) for each element of the base gradient, in the same order.
 * getAdaptedValue applies pair i to element i of an LNGradientBuilder and copies each element's
 * proportion unchanged, so a container's index must match the index of the element it adapts. The
 * same structure is written to and read from XML as a "GradientAdaption" element that holds the
 * direction attribute and one child per container. The nested GradientAdaptionContainer stores its
 * two color adaptions as named children.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorBuilder;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.LNGradientBuilder;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.LNGradientConfig;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.LNGradientProportion;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.GradientAdaptionCellEditor;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.GradientAdaptionDialogCreator;
import com.calnolio.lisa.widgets.PaintBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.table.LNCellEditor;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class GradientAdaption extends PaintAdaption {

    /**
     * Names shared by getXMLElement, readFromXML and getAdaption; changing one makes XML written
     * earlier unreadable by readFromXML.
     */
    public static final String DIRECTION_ADAPTION_KEY = "keyGradientDirectionAdaption";

    public static final String COLOR_ADAPTION_LIST_ELEMENT = "keyGradientColorAdaptionList";

    public static final String GRADIENT_ADAPTION = "GradientAdaption";

    /**
     * This class will only contain adaptions for colors and gradient-direction NOT for color-proportion and gradient-coordinates
     *
     */
    public static GradientAdaption getAdaption(LNElement element) {
        // Returns null when the given element has no "GradientAdaption" child, which lets
        // PaintAdaption.initPaintAdaption tell which kind of adaption was stored.
        LNElement gradientElement = element.getChild(GRADIENT_ADAPTION);
        return gradientElement != null ? new GradientAdaption(gradientElement) : null;
    }

    /**
     * Direction of the adapted gradient; it replaces the base gradient's own direction.
     */
    private LNGradientConfig.GradientDirection direction;
    /**
     * One container per gradient element, in element order; getAdaptedValue ignores the whole
     * adaption when the two sizes differ.
     */
    private List<GradientAdaptionContainer> adaptionContainers = new ArrayList<GradientAdaptionContainer>();

    /**
     * Creates an adaption that changes no color: numberOfGradientColors pairs of empty
     * ColorAdaptions, which getAdaptedValue applies only if the count equals the base gradient's
     * element count.
     */
    public GradientAdaption(LNGradientConfig.GradientDirection direction, int numberOfGradientColors) {
        this.direction = direction;
        for (int i = 0; i < numberOfGradientColors; i++) {
            adaptionContainers.add(new GradientAdaptionContainer(
                    ColorAdaption.createEmptyAdaption(),
                    ColorAdaption.createEmptyAdaption())
            );
        }
    }

    public GradientAdaption(LNElement element) {
        readFromXML(element);
    }

    @Override
    public LNCellEditor getAdaptionCellEditor(DOMUIContext context, StyleProperty baseProperty) {
        final AdaptableStyleProperty property = (AdaptableStyleProperty)baseProperty;
        // Returns null when the owning property has no base value; the owner must be an
        // AdaptableStyleProperty or the cast fails.
        return property.getBaseValue() != null ? new GradientAdaptionCellEditor(context, property) : null;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString((Data) UIName.DE("Details"));
    }

    /**
     * Only the color pairs are checked, so an adaption whose direction alone differs from the base
     * still reports empty.
     */
    public boolean isEmpty() {
        return !hasAnyAdaption();
    }

    public void setDirection(LNGradientConfig.GradientDirection direction) {
        this.direction = direction;
    }

    public LNGradientConfig.GradientDirection getDirection() {
        return direction;
    }

    public void setAdaption(ColorPosition pos, int listIndex, ColorAdaption newAdaption) {
        // listIndex must be a valid container index, otherwise List.get throws
        // IndexOutOfBoundsException; any position other than START_COLOR sets the end adaption.
        if (pos == ColorPosition.START_COLOR)
            adaptionContainers.get(listIndex).setStartAdaption(newAdaption);
        else
            adaptionContainers.get(listIndex).setEndAdaption(newAdaption);
    }

    /**
     * Returns the live list, so changes made through it act on this adaption directly.
     */
    public List<GradientAdaptionContainer> getAdaptionList() {
        return adaptionContainers;
    }

    public void setAdaptionList(List<GradientAdaptionContainer> newAdaptions) {
        // Copies only the list, so later adds or removes on the caller's list leave this adaption
        // alone, while the containers themselves are shared.
        adaptionContainers = new ArrayList<GradientAdaptionContainer>(newAdaptions);
    }

    @Override
    public PaintBuilder getAdaptedValue(Object paintValue) {
        if (!(paintValue instanceof LNGradientBuilder))
            return null;

        final LNGradientBuilder baseGradient = (LNGradientBuilder)paintValue;
        final List<LNGradientBuilder.GradientBuilderElement> baseElements = baseGradient.getElements();

        // Mismatched counts return the base gradient unchanged, e.g. a base with 3 elements and an
        // adaption with 2 containers.
        if (differsFromContainerCount(baseElements.size()))
            return baseGradient;

        // copy old Gradient and apply new colors, direction, proportions shouln't be changed, but be copied
        return new LNGradientBuilder(direction, buildAdaptedElements(baseElements));
    }

    private boolean differsFromContainerCount(int baseElementSize) {
        return baseElementSize != adaptionContainers.size();
    }

    /**
     * Builds element i from container i and base element i: each color goes through its
     * ColorAdaption, and the proportion is recreated with the same value and absolute flag.
     */
    private List<LNGradientBuilder.GradientBuilderElement> buildAdaptedElements(List<LNGradientBuilder.GradientBuilderElement> baseElements) {
        final List<LNGradientBuilder.GradientBuilderElement> adaptedElements = new ArrayList<LNGradientBuilder.GradientBuilderElement>(baseElements.size());

        for (int i = 0; i < adaptionContainers.size(); i++) {
            final GradientAdaptionContainer containerPair = adaptionContainers.get(i);
            final LNGradientBuilder.GradientBuilderElement baseElement = baseElements.get(i);

            final LNColorBuilder adaptedStartColor = containerPair.getStartAdaption().getAdaptedValue(baseElement.getStartColor());
            final LNColorBuilder adaptedEndColor = containerPair.getEndAdaption().getAdaptedValue(baseElement.getEndColor());
            final LNGradientProportion adaptedProportion = new LNGradientProportion(baseElement.getProportion().getProportionValue(), baseElement.getProportion().isAbsolute());

            final LNGradientBuilder.GradientBuilderElement adaptedGradientElement = new LNGradientBuilder.GradientBuilderElement(adaptedStartColor, adaptedEndColor, adaptedProportion);
            adaptedElements.add(adaptedGradientElement);
        }

        return adaptedElements;
    }

    @Override
    public ComplexDataResult showAdaptionDialog(DOMUIContext context, PaintConfigElement paintConfigElement) {
        // The paint element must be a GradientConfigElement or the cast throws ClassCastException.
        return GradientAdaptionDialogCreator.showDialog(context, (GradientConfigElement)paintConfigElement, this, null);
    }

    @Override
    public void fillXMLElement(LNElement element) {
        // Adds the "GradientAdaption" child to the owner's element, which is the child getAdaption
        // looks for when reading.
        element.addChild(getXMLElement(GRADIENT_ADAPTION));
    }

    /**
     * True as soon as any start or end adaption in any container is non-empty.
     */
    private boolean hasAnyAdaption() {
        for (GradientAdaptionContainer container : adaptionContainers)
            if (!container.getStartAdaption().isEmpty() || !container.getEndAdaption().isEmpty())
                return true;

        return false;
    }

    private void readFromXML(LNElement element) {
        // Enum valueOf throws IllegalArgumentException when the stored name is not a
        // GradientDirection constant.
        this.direction = LNGradientConfig.GradientDirection.valueOf(XMLUtil.getString(element, DIRECTION_ADAPTION_KEY));
        // The result of getChildren is re-typed through a raw List; containers are added in
        // document order, which restores the order getXMLElement wrote.
        for (LNElement adaptionElement : (List<LNElement>) (List) element.getChildren(COLOR_ADAPTION_LIST_ELEMENT))
            adaptionContainers.add(new GradientAdaptionContainer(adaptionElement));
    }

    @Override
    public LNElement getXMLElement(String elementName) {
        LNElement newElement = new LNElement(elementName);
        // direction must be non-null here, since its name() is written.
        newElement.setAttribute(DIRECTION_ADAPTION_KEY, XMLUtil.toString(direction.name()));
        for (GradientAdaptionContainer container : adaptionContainers)
            newElement.addChild(container.getXMLElement(COLOR_ADAPTION_LIST_ELEMENT));
        return newElement;
    }

    /**
     * Selects which color of a container setAdaption replaces.
     */
    public enum ColorPosition {
        START_COLOR, END_COLOR
    }

    /**
     * This class represents a pair of ColorAdaptions
     */
    public static class GradientAdaptionContainer {

        /**
         * Child element names for the two color adaptions inside one container element.
         */
        public static final String START_ADAPTION = "keyStartColorAdaption";
        public static final String END_ADAPTION = "keyEndColorAdaption";
        private ColorAdaption startAdaption;
        private ColorAdaption endAdaption;

        /**
         * Both constructors are private, so containers are created only by GradientAdaption,
         * either as empty pairs or from XML.
         */
        private GradientAdaptionContainer(ColorAdaption startAdaption, ColorAdaption endAdaption) {
            this.startAdaption = startAdaption;
            this.endAdaption = endAdaption;
        }

        private GradientAdaptionContainer(LNElement element) {
            readFromXML(element);
        }

        @Override
        public String toString() {
            return "";
        }

        public ColorAdaption getStartAdaption() {
            return startAdaption;
        }

        public void setStartAdaption(ColorAdaption startAdaption) {
            this.startAdaption = startAdaption;
        }

        public ColorAdaption getEndAdaption() {
            return endAdaption;
        }

        public void setEndAdaption(ColorAdaption endAdaption) {
            this.endAdaption = endAdaption;
        }

        /**
         * Writes the start adaption before the end one, each under its own name, so readFromXML
         * finds them by name rather than by position.
         */
        public LNElement getXMLElement(String elementName) {
            LNElement newElement = new LNElement(elementName);
            LNElement startAdaptionElement = startAdaption.getXMLElement(START_ADAPTION);
            LNElement endAdaptionElement = endAdaption.getXMLElement(END_ADAPTION);
            newElement.addChild(startAdaptionElement);
            newElement.addChild(endAdaptionElement);
            return newElement;
        }

        private void readFromXML(LNElement element) {
            // Reads the two children by the names getXMLElement wrote.
            this.startAdaption = new ColorAdaption(element.getChild(START_ADAPTION));
            this.endAdaption = new ColorAdaption(element.getChild(END_ADAPTION));
        }
    }

}
