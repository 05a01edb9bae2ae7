/*
 * Holds a gradient's direction and its ordered segment list, reads and writes them as XML, and
 * lazily creates the LNGradientBuilder that paints them. The builder is kept in paintBuilder and
 * set back to null by each change that can alter the paint: a new direction, a new segment list, a
 * deleted node, a subject change reported through invalidate, or a reload. The next
 * getPaintBuilder call then builds it from the current state.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.gradient;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.GradientAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PaintAdaption;
import com.calnolio.lisa.widgets.PaintBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class LNGradientConfig implements PaintConfigElement {
    private GradientDirection direction = GradientDirection.LEFT_TO_RIGHT;
    private List<GradientConfigContainer> gradientElements = new ArrayList();
    /**
     * Null until first requested through getPaintBuilder, and again after each reset.
     */
    private PaintBuilder paintBuilder;

    public LNGradientConfig() {
    }

    public LNGradientConfig(DOMImportExportHandler imp, LNElement element) {
        load(imp, element);
    }

    public GradientDirection getDirection() {
        return direction;
    }

    public PaintBuilder getPaintBuilder() {
        if (paintBuilder == null) {
            paintBuilder = new LNGradientBuilder(this);
        }
        return paintBuilder;
    }

    public PaintAdaption getEmptyAdaption() {
        // Created fresh on each call from the current direction and segment count.
        return new GradientAdaption(direction, gradientElements.size());
    }

    public List<GradientConfigContainer> getGradientElements() {
        // Returns the stored list itself, not a copy.
        return gradientElements;
    }

    /**
     * Returns the changed property key only when the direction actually differs; otherwise it
     * returns an empty list and keeps the builder.
     */
    public List<String> setDirection(GradientDirection direction) {
        if (this.direction != direction) {
            paintBuilder = null;
            this.direction = direction;
            return Collections.singletonList("keyGradientDirection");
        }
        return Collections.emptyList();
    }

    /**
     * Stores the given list as it is and always reports the elements key, even when the list is
     * unchanged.
     */
    public List<String> setGradientElements(List<GradientConfigContainer> elements) {
        paintBuilder = null;
        gradientElements = elements;
        return Collections.singletonList("keyGradientElements");
    }

    void registerListeners(Set<DOMNodeListener.Subject> todo) {
        for (GradientConfigContainer element : gradientElements) {
            element.registerListeners(todo);
        }
    }

    void handleNodeKilled(AbstractDOMNode deletedNode) {
        paintBuilder = null;
        for (GradientConfigContainer element : gradientElements) {
            element.handleNodeKilled(deletedNode);
        }
    }

    void invalidate() {
        paintBuilder = null;
    }

    public void doFillXMLElement(LNElement out) {
        // The direction is saved by enum name so load can restore it with valueOf; each segment
        // gets its own keyGradientElements child, in list order.
        out.setAttribute("keyGradientDirection", XMLUtil.toString(direction.name()));
        for (GradientConfigContainer gradientElement : gradientElements) {
            LNElement element = new LNElement("keyGradientElements");
            gradientElement.doFillXMLElement(element);
            out.addChild(element);
        }
    }

    private void load(DOMImportExportHandler imp, LNElement element) {
        paintBuilder = null;

        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        direction = GradientDirection.valueOf(element.getValue("keyGradientDirection"));
        // Children are appended in document order to the list created by the field initializer.
        List<LNElement> items = (List<LNElement>) (List) element.getChildren("keyGradientElements");
        for (LNElement e : items) {
            gradientElements.add(new GradientConfigContainer(imp, e));
        }
    }

    public static enum GradientDirection {
        LEFT_TO_RIGHT(UIText.DE("Von links nach rechts")),
        TOP_TO_BOTTOM(UIText.DE("Von oben nach unten"));

        private final UIText label;

        GradientDirection(@NotNull UIText label) {
            this.label = label;
        }

        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString((Data) label);
        }

        /**
         * Length along the gradient: the width for left to right, the height for top to bottom.
         */
        public int calculateGradientLength(int width, int height) {
            return this == LEFT_TO_RIGHT ? width : height;
        }

        public boolean gradientDirectionIsValid(int width, int height) {
            // True only when that length is positive; for example, a TOP_TO_BOTTOM gradient in a
            // 50 by 0 rectangle is not valid.
            return this == LEFT_TO_RIGHT && width > 0 || this == TOP_TO_BOTTOM && height > 0;
        }
    }
}
